package SolnoFen;

/** Hands each result an upload part commits to the uploader waiting for its parts. */
public class UploadThrottler implements RowSink
{
    private final RequestHandler handler;

    public UploadThrottler(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void addRow(JsonNode row) throws CoreException {
        this.handler.handleRequest(row);
    }
}
