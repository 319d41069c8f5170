/*
 * Implements DbConnection to write an export into a CSV file, keeping one open writer between
 * execute calls. execute reads the parsed statement from the handle's request. CREATE TABLE opens
 * the file at the URI path and writes the header; INSERT appends one row of bound values; anything
 * else fails. CREATE must therefore come before INSERT, and close or release ends the file.
 * Catalog, metadata and transaction calls all throw.
 */
package SolnoFen;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The connection of an export to a CSV file (SELECT ... INTO "csv://URI=file"): the file is the
 * table. CREATE TABLE starts the file (a UTF-8 byte order mark when OutputBom is true, then the
 * header row of the column names); each INSERT with its bound values adds a row. Fields are
 * enclosed in double quotes (a quote inside doubled), a null is an empty field, rows end with
 * CRLF, as a spreadsheet reads them.
 */
class CsvConnection implements DbConnection
{
    private final Connection2 settings;
    private Writer out;

    public CsvConnection(Connection2 settings, DbConnection delegate) {
        this.settings = settings;
    }

    /**
     * Only checks that a file path is set; testConnection runs the same check.
     */
    public void initializeSession() throws Exception {
        if (StringUtils.isEmpty(this.settings.getProperty("URI")))
            throw new CoreException("CoreException", "The CSV export needs the file to write: URI=path.");
    }

    public StatementHandle createStatement(final QueryRequest request) throws Exception {
        return new StatementHandle() {
            public QueryRequest getRequest() { return request; }
        };
    }

    /** The statement's columns are known from the statement itself. */
    public QueryResult getResultSet(StatementHandle handle) throws Exception {
        // Returns empty column and bind metadata.
        return new QueryResult(new ColumnMetaImpl[0], new BindMetaData[0]);
    }

    public ResultSource execute(StatementHandle handle, ColumnValueList binds, int option) throws Exception {
        BaseExpression statement = handle.getRequest().getStatement().getExpression();
        StringBuilder row = new StringBuilder();
        if (statement instanceof CreateTableStatement) {
            // A second CREATE TABLE closes the previous file first; FileOutputStream then
            // truncates any existing file at the path.
            close();
            this.out = new OutputStreamWriter(new FileOutputStream(this.settings.getProperty("URI")), StandardCharsets.UTF_8);
            // The char U+FEFF goes through the UTF-8 writer as the three-byte mark; with the
            // property unset, the mark is written.
            if (this.settings.getBooleanProperty("OutputBom", true)) this.out.write('\uFEFF');
            for (ColumnRule c : ((CreateTableStatement) statement).getColumns())
                row.append(row.length() > 0 ? "," : "").append(field(c.name));
        } else if (statement instanceof InsertStatement && this.out != null) {
            // Bound values are written in bind order: values 5, null and a"b give "5",,"a""b".
            for (int i = 0; i < binds.size(); i++)
                row.append(i > 0 ? "," : "").append(binds.get(i).getValue() == null ? "" : field(String.valueOf(binds.get(i).getValue())));
        } else {
            // An INSERT arriving before any CREATE TABLE, while no writer is open, also fails
            // here.
            throw new CoreException("CoreException", "A CSV export runs CREATE TABLE, then INSERT.");
        }
        // The header and each data row end with CRLF; nothing is flushed to the file until close.
        this.out.write(row.append("\r\n").toString());
        // Reports one affected row for an INSERT and zero for CREATE TABLE.
        return new ResultSourceBuilder(this.settings, null).setRowCount(statement instanceof InsertStatement ? 1 : 0).build();
    }

    private static String field(String text) {
        // Every field is quoted, even plain text: he said "hi" becomes "he said ""hi""".
        return '"' + text.replace("\"", "\"\"") + '"';
    }

    public void close() throws Exception {
        // Nulling the writer makes a second close do nothing and lets a later CREATE TABLE open a
        // new file.
        if (this.out != null) this.out.close();
        this.out = null;
    }

    public void release() throws Exception { close(); }
    public void closeStatement(StatementHandle handle) throws Exception { }
    /**
     * No other connection is wrapped; the delegate given to the constructor is not kept.
     */
    public DbConnection getDelegate() throws Exception { return null; }
    public int getIsolationLevel() throws Exception { return 0; }
    /**
     * Always reports auto-commit; setAutoCommit and setHoldability change nothing.
     */
    public boolean getAutoCommit() throws Exception { return true; }
    public void testConnection() throws Exception { initializeSession(); }
    public void setAutoCommit(boolean enabled) throws Exception { }
    public void setHoldability(int holdability) throws Exception { }

    /**
     * One shared error for every catalog, metadata and transaction call below.
     */
    private static CoreException noCatalog() {
        return new CoreException("CoreException", "A CSV export has no catalog or transactions.");
    }

    public Catalog[] getCatalogs() throws Exception { throw noCatalog(); }
    public CatalogSchemaItem[] getSchemas(String catalog) throws Exception { throw noCatalog(); }
    public Column[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception { throw noCatalog(); }
    public ColumnDef[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception { throw noCatalog(); }
    public RowIdentifier[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception { throw noCatalog(); }
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String tableName, int direction) throws Exception { throw noCatalog(); }
    public Procedure[] getProcedureColumns(String catalog, String schema, String name) throws Exception { throw noCatalog(); }
    public ColumnDescriptor[] getProcedures(String catalog, String schema, String procedureName) throws Exception { throw noCatalog(); }
    public Procedure[] getFunctionColumns(String catalog, String schema, String procedureName) throws Exception { throw noCatalog(); }
    public void beginTransaction() throws Exception { throw noCatalog(); }
    public void commit() throws Exception { throw noCatalog(); }
    public void rollback() throws Exception { throw noCatalog(); }
}
