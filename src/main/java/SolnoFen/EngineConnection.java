package SolnoFen;

/**
 * The engine connection ArrowConnection hands on to: the logged-in session. On the direct path
 * (enablearrow=true) it logs in, tests the session and gives it; the operations path
 * (enablearrow=false) is not served here.
 */
public class EngineConnection implements DbConnection, ConnectionWrapper
{
    private final Connection2 session;

    public EngineConnection(Connection2 session) {
        this.session = session;
    }

    @Override
    public Object getSession() { return this.session; }

    /** Logs in through CredentialAuthenticator (a passcode first when MFA is asked for) unless the session has a token. */
    @Override
    public void initializeSession() throws Exception {
        if (!StringUtils.isEmpty(this.session.getProperty("_persist_sessiontoken"))) return;
        CommandExecutor executor = new CommandExecutor(new ChunkRow(), new ChunkRow(), new ResultCollector());
        executor.setAttribute("connection", this.session);
        AuthStrategy policy = new AuthPolicy();
        executor.execute(policy.requiresMfa(this.session) ? policy.newPrimaryHandler() : policy.newSecondaryHandler());
    }

    @Override
    public void testConnection() throws Exception {
        if (StringUtils.isEmpty(this.session.getProperty("_persist_sessiontoken")))
            throw new CoreException("CoreException", "The connection is not logged in.");
    }

    /** The session is not used after close: its token is dropped. */
    @Override
    public void close() throws Exception {
        this.session.setProperty("_persist_sessiontoken", "");
    }

    /** The service reads committed data only. */
    @Override
    public int getIsolationLevel() {
        return java.sql.Connection.TRANSACTION_READ_COMMITTED;
    }

    /** ArrowConnection runs the transaction statements on the service; the engine holds none. */
    @Override
    public void beginTransaction() throws Exception { direct(); }

    @Override
    public void commit() throws Exception { direct(); }

    @Override
    public void rollback() throws Exception { direct(); }

    @Override
    public void closeStatement(StatementHandle handle) throws Exception { direct(); }

    @Override
    public void release() throws Exception { direct(); }

    private void direct() throws CoreException {
        if (!this.session.getBooleanProperty("enablearrow", true)) throw needsArrow();
    }

    private CoreException needsArrow() {
        return new CoreException("CoreException", "This operation needs enablearrow=true: the operations path is not served yet.");
    }

    @Override public DbConnection getDelegate() throws Exception { throw needsArrow(); }
    @Override public boolean getAutoCommit() throws Exception { throw needsArrow(); }
    @Override public Catalog[] getCatalogs() throws Exception { throw needsArrow(); }
    @Override public CatalogSchemaItem[] getSchemas(String catalog) throws Exception { throw needsArrow(); }
    @Override public Column[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception { throw needsArrow(); }
    @Override public ColumnDef[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception { throw needsArrow(); }
    @Override public RowIdentifier[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception { throw needsArrow(); }
    @Override public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String tableName, int direction) throws Exception { throw needsArrow(); }
    @Override public Procedure[] getProcedureColumns(String catalog, String schema, String name) throws Exception { throw needsArrow(); }
    @Override public ColumnDescriptor[] getProcedures(String catalog, String schema, String procedureName) throws Exception { throw needsArrow(); }
    @Override public Procedure[] getFunctionColumns(String catalog, String schema, String procedureName) throws Exception { throw needsArrow(); }
    @Override public StatementHandle createStatement(QueryRequest request) throws Exception { throw needsArrow(); }
    @Override public QueryResult getResultSet(StatementHandle handle) throws Exception { throw needsArrow(); }
    @Override public ResultSource execute(StatementHandle handle, ColumnValueList binds, int option) throws Exception { throw needsArrow(); }
    @Override public void setAutoCommit(boolean enabled) throws Exception { throw needsArrow(); }
    @Override public void setHoldability(int holdability) throws Exception { throw needsArrow(); }
}
