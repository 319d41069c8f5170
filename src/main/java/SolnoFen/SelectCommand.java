package SolnoFen;

/**
 * A SELECT run on a connection: initialize prepares the statement (querySource) on it,
 * validateSelectInto checks an INTO, executeQuery runs it and gives its rows. provider is the
 * session's connection context, whose settings the command reads.
 */
class SelectCommand
{
    protected Statement querySource;
    protected Connection2 provider;
    protected DbConnection connection;
    /** Whether the SELECT has an INTO target. */
    protected boolean selectInto;
    protected StatementHandle command;

    /** Runs the SELECT on the connection. */
    public ResultSource execute(DbConnection connection, Connection2 provider, Statement query) throws Exception {
        this.connection = connection;
        this.provider = provider;
        this.querySource = query;
        this.selectInto = query.getSelectInto() != null;
        initialize();
        validateSelectInto();
        return executeQuery();
    }

    protected void initialize() throws Exception {
        this.command = prepareCommand(this.connection, new QueryRequest(this.querySource, 0));
    }

    /** Only a SELECT has an INTO. */
    protected void validateSelectInto() throws Exception {
        if (this.selectInto && this.querySource.getType() != StatementType.SELECT)
            throw ErrorFactory.create("SelectIntoStatement", "INTO is only allowed in a SELECT.");
    }

    protected ResultSource executeQuery() throws Exception {
        return this.connection.execute(this.command, null, 0);
    }

    protected StatementHandle prepareCommand(DbConnection connection, QueryRequest request) throws Exception {
        return connection.createStatement(request);
    }
}
