package SolnoFen;

/**
 * The statement of SELECT * FROM NativeQuery('...'): its text is sent to the service as it is.
 */
public class NativeQueryStatement extends StatementExecutor
{
    public NativeQueryStatement(Connection2 connection, QueryRequest request) {
        super(connection, request);
    }

    /** true: the statement is a native query. */
    public void setFlag(boolean nativeQuery) {
        this.nativeQuery = nativeQuery;
    }
}
