package SolnoFen;

/**
 * A statement to run: its parsed form, the values bound to it, how it is run and its timeout in
 * seconds.
 */
public class QueryRequest
{
    private final Statement statement;
    private final ColumnValueList binds;
    private final int mode;
    private final int timeout;

    public QueryRequest(Statement statement, int mode) {
        this(statement, null, mode, 0);
    }

    public QueryRequest(Statement statement, ColumnValueList binds, int mode, int timeout) {
        this.statement = statement;
        this.binds = binds;
        this.mode = mode;
        this.timeout = timeout;
    }

    public Statement getStatement() { return this.statement; }
    public ColumnValueList getBinds() { return this.binds; }
    public int getMode() { return this.mode; }
    public int getTimeout() { return this.timeout; }
}
