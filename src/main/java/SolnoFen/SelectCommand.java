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
    /** The values bound to the statement, or null. */
    protected ColumnValueList parameters;
    /** The statement's FROM source, once prepare has read it. */
    protected FromSource tableSource;
    /** The CommandBehaviors flags the command runs with. */
    protected int behavior;
    protected int fetchSize;
    /** The most rows a result gives; 0 gives all. */
    protected int maxRows;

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
        this.command = prepareCommand(this.connection, new QueryRequest(this.querySource, getCommandFlags()));
    }

    /** Only a SELECT has an INTO. */
    protected void validateSelectInto() throws Exception {
        if (this.selectInto && this.querySource.getType() != StatementType.SELECT)
            throw ErrorFactory.create("SelectIntoStatement", "INTO is only allowed in a SELECT.");
    }

    protected ResultSource executeQuery() throws Exception {
        return executeDefault();
    }

    /** Runs the prepared statement on the connection with its parameters. */
    protected ResultSource executeDefault() throws Exception {
        return this.connection.execute(this.command, this.parameters, getExecuteFlags());
    }

    /** Reads the statement's FROM source (null for a statement without one). */
    protected void prepare() throws Exception {
        this.tableSource = this.querySource.getStatement() == null ? null : this.querySource.getStatement().getTable();
    }

    protected FromSource getFromSource() { return this.tableSource; }

    public void setDataSource(Statement dataSource) throws Exception { this.querySource = dataSource; }

    protected DbConnection getConnection() { return this.connection; }

    /** The mode the statement is prepared with. */
    protected int getCommandFlags() { return 0; }

    /** The option the statement is run with. */
    protected int getExecuteFlags() { return 0; }

    protected StatementHandle prepareCommand(DbConnection connection, QueryRequest request) throws Exception {
        return connection.createStatement(request);
    }
}
