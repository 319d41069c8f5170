package SolnoFen;

/**
 * A handler of requests whose subclass picks the row sink each request's result goes to.
 */
public abstract class ParentHandler
{
    public abstract void execute(CommandRequest request) throws CoreException;

    /** Hands the request's output row to sink and drops it from the request. */
    protected void handle(CommandRequest request, RowSink sink) throws CoreException {
        sink.addRow(request.getResultRow());
        request.reset();
    }
}
