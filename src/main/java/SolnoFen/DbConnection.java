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
