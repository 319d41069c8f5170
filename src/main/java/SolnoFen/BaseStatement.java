package SolnoFen;

/**
 * A statement a connection has prepared: the request it runs and the connection it runs on. A
 * native query is sent as the text it was given.
 */
public class BaseStatement implements StatementHandle
{
    private final Connection2 context;
    private final QueryRequest request;
    protected boolean nativeQuery;

    public BaseStatement(Connection2 context, QueryRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public QueryRequest getRequest() { return this.request; }

    public Connection2 getContext() { return this.context; }

    public boolean isNativeQuery() { return this.nativeQuery; }

    /** A direct statement is sent as the text it was given, as a native query is. */
    public void setDirect(boolean direct) { this.nativeQuery = direct; }
}
