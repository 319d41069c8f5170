package SolnoFen;

/**
 * What an operation (Operation) is handed when it runs: the connection properties, its own
 * parameters, named objects such as the connection, the output row it fills and commits to its row
 * sink, and the means to run further operations.
 */
public interface CommandRequest
{
    JsonNode getProperties();

    JsonNode getParams();

    /** A connection property. */
    String getProperty(String name);

    /** A parameter of this operation. */
    String getParameter(String name);

    int getCount(String name) throws CoreException;

    String getParameterAt(String name, int index) throws CoreException;

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    /** A new, empty node for the parameters of another operation. */
    JsonNode createParameters();

    /** The output row being filled, begun when none is. */
    JsonNode getResultRow();

    /** Sets a value on the output row. */
    void putParameter(String name, String value) throws CoreException;

    /** Hands the output row to the row sink and begins none until asked. */
    void commitResult() throws CoreException;

    /** Runs an operation with its parameters; each row it commits goes to sink. */
    void execute(Operation operation, JsonNode params, RowSink sink) throws CoreException;

    /** Runs an operation with its parameters; its rows go to this request's sink. */
    void execute(Operation operation, JsonNode params) throws CoreException;

    /** Runs an operation on this same request. */
    void execute(Operation operation) throws CoreException;

    /** Drops the output row not yet committed. */
    void reset();

    void close();
}
