package SolnoFen;

/**
 * Called by JsonStreamParser for each record it has put in the request's output row.
 */
public interface JsonHandler
{
    void handleResponse(CommandRequest request) throws CoreException;
}
