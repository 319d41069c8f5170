package SolnoFen;

/**
 * A connection of the program's engine: its catalog, statements, transactions and session.
 * ArrowConnection serves it over REST and hands what it does not serve to its delegate.
 */
public interface DbConnection
{
    DbConnection getDelegate() throws Exception;

    int getIsolationLevel() throws Exception;

    boolean getAutoCommit() throws Exception;

    Catalog[] getCatalogs() throws Exception;

    CatalogSchemaItem[] getSchemas(String catalog) throws Exception;

    Column[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception;

    ColumnDef[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception;

    RowIdentifier[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception;

    /** direction 1: the keys the table imports; otherwise those it exports. */
    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String tableName, int direction) throws Exception;

    Procedure[] getProcedureColumns(String catalog, String schema, String name) throws Exception;

    ColumnDescriptor[] getProcedures(String catalog, String schema, String procedureName) throws Exception;

    Procedure[] getFunctionColumns(String catalog, String schema, String procedureName) throws Exception;

    StatementHandle createStatement(QueryRequest request) throws Exception;

    QueryResult getResultSet(StatementHandle handle) throws Exception;

    ResultSource execute(StatementHandle handle, ColumnValueList binds, int option) throws Exception;

    /**
     * Runs a prepared statement with the values it was prepared with and gives at most maxRows
     * rows (all when 0). fetchSize is a hint these connections do not take: a result comes in the
     * chunks the service sends.
     */
    default ResultSource executeQuery(StatementHandle handle, int fetchSize, int maxRows) throws Exception {
        final ResultSource rows = execute(handle, handle.getRequest().getBinds(), 0);
        if (maxRows <= 0) return rows;
        return new ResultSource() {
            private int read;
            public boolean hasNextRow() throws Exception { return this.read < maxRows && rows.hasNextRow(); }
            public boolean isLastChunk() throws Exception { return this.read < maxRows && rows.isLastChunk() && ++this.read > 0; }
            public boolean isNullAt(int index) throws Exception { return rows.isNullAt(index); }
            public void closeReader() throws Exception { rows.closeReader(); }
            public ColumnDef[] getColumns() throws Exception { return rows.getColumns(); }
            public Object getObject(int index) throws Exception { return rows.getObject(index); }
            public Object getValue(int index, int type) throws Exception { return rows.getValue(index, type); }
            public int getColumnCount() { return rows.getColumnCount(); }
            public int getRowCount() throws Exception { return Math.min(rows.getRowCount(), maxRows); }
            public void addListener(RowListener listener) { rows.addListener(listener); }
        };
    }

    void testConnection() throws Exception;

    void initializeSession() throws Exception;

    void close() throws Exception;

    void release() throws Exception;

    void setAutoCommit(boolean enabled) throws Exception;

    void beginTransaction() throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void setHoldability(int holdability) throws Exception;

    void closeStatement(StatementHandle handle) throws Exception;
}
