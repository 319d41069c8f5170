/*
 * Serves one logged-in session through a single connection interface: a login and a token check,
 * metadata calls answered by named catalog listing operations, and statements run by mapping their
 * kind to a built-in operation. The transaction calls only check that enablearrow is on (it
 * defaults to true) and do nothing else. Calls the operations path cannot serve always throw. Most
 * metadata methods fill an empty catalog or schema from the session's database or schema property
 * and turn each listing row into a descriptor. Execution binds the parameters first; a SELECT
 * gathers pages into one OperationRows, while writes report an update count.
 */
package SolnoFen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine connection ArrowConnection hands on to: the logged-in session. On the direct path
 * (enablearrow=true) it logs in, tests the session and gives it; on the operations path
 * (enablearrow=false) it runs the catalog calls and the SELECT, CALL, INSERT, UPDATE, MERGE and DELETE statements as the
 * built-in operations (BuiltInOperations).
 */
public class EngineConnection implements DbConnection, ConnectionWrapper
{
    /**
     * Every call reads its properties from this one session and passes it to the operations. close
     * clears the session's token but keeps the session object.
     */
    private final Connection2 session;

    public EngineConnection(Connection2 session) {
        this.session = session;
    }

    @Override
    public Object getSession() { return this.session; }

    /** Logs in through CredentialAuthenticator (a passcode first when MFA is asked for) unless the session has a token. */
    @Override
    public void initializeSession() throws Exception {
        // A non-empty token means the session is already logged in, so no login command runs. An
        // empty token leads on to the login below.
        if (!StringUtils.isEmpty(this.session.getProperty("_persist_sessiontoken"))) return;
        // The executor gets fresh, empty rows and a result collector. Only the connection
        // attribute is set before the handler runs.
        CommandExecutor executor = new CommandExecutor(new ChunkRow(), new ChunkRow(), new ResultCollector());
        executor.setAttribute("connection", this.session);
        AuthStrategy policy = new AuthPolicy();
        executor.execute(policy.requiresMfa(this.session) ? policy.newPrimaryHandler() : policy.newSecondaryHandler());
    }

    @Override
    public void testConnection() throws Exception {
        // Only the stored token is looked at. No request is sent to check that the session still
        // works.
        if (StringUtils.isEmpty(this.session.getProperty("_persist_sessiontoken")))
            throw new CoreException("CoreException", "The connection is not logged in.");
    }

    /** The session is not used after close: its token is dropped. */
    @Override
    public void close() throws Exception {
        // Emptying the token makes testConnection fail, and initializeSession logs in again the
        // next time it is called.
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
    public void closeStatement(StatementHandle handle) throws Exception { }

    @Override
    public void release() throws Exception { direct(); }

    /**
     * Does nothing when enablearrow is true or unset. With enablearrow=false it throws, so
     * beginTransaction, commit, rollback and release fail only on the operations path.
     */
    private void direct() throws CoreException {
        if (!this.session.getBooleanProperty("enablearrow", true)) throw needsArrow();
    }

    /**
     * Builds the error without throwing it, so callers write throw needsArrow() and the method
     * visibly ends there.
     */
    private CoreException needsArrow() {
        return new CoreException("CoreException", "This operation needs enablearrow=true: the operations path does not serve it.");
    }

    /**
     * These members always throw, whichever path is set, unlike the transaction calls, which check
     * the path first.
     */
    @Override public DbConnection getDelegate() throws Exception { throw needsArrow(); }
    @Override public boolean getAutoCommit() throws Exception { throw needsArrow(); }
    @Override
    public Catalog[] getCatalogs() throws Exception {
        List<Catalog> list = new ArrayList<Catalog>();
        // No filter is passed, so every catalog the listing returns becomes a Catalog of its
        // BaseCatalogName and comment.
        for (JsonNode r : BuiltInOperations.run("snowflakeadoListCatalog", this.session, BuiltInOperations.params(), null))
            list.add(new Catalog(r.getString("BaseCatalogName"), r.getString("comment")));
        return list.toArray(new Catalog[0]);
    }

    @Override
    public CatalogSchemaItem[] getSchemas(String catalog) throws Exception {
        List<CatalogSchemaItem> list = new ArrayList<CatalogSchemaItem>();
        // The catalog is passed exactly as given, with no fallback to the session's database.
        for (JsonNode r : BuiltInOperations.run("snowflakeadoListSchema", this.session, BuiltInOperations.params("CatalogName", catalog), null))
            list.add(new CatalogSchemaItem(r.getString("BaseCatalogName"), r.getString("BaseSchemaName"), r.getString("comment")));
        return list.toArray(new CatalogSchemaItem[0]);
    }

    /** Tables through the table listing, views through the view listing; tableTypes picks which. */
    @Override
    public Column[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception {
        List<Column> list = new ArrayList<Column>();
        // A null tableTypes means both kinds. The list check is case-sensitive, so {"VIEW"} runs
        // only the view listing, and "table" runs neither listing.
        List<String> types = tableTypes == null ? java.util.Arrays.asList("TABLE", "VIEW") : java.util.Arrays.asList(tableTypes);
        // An empty catalog or schema falls back to the session's database or schema property.
        JsonNode params = BuiltInOperations.params("CatalogName", orSession(catalog, "database"), "SchemaName", orSession(schema, "schema"), "TableName", tableName);
        List<JsonNode> rows = new ArrayList<JsonNode>();
        if (types.contains("TABLE")) rows.addAll(BuiltInOperations.run("snowflakeadoListTables", this.session, params, null));
        if (types.contains("VIEW")) rows.addAll(BuiltInOperations.run("snowflakeadoListViews", this.session, params, null));
        // Only rows whose TableName equals the argument, ignoring case, are kept. A null tableName
        // keeps every row from both listings.
        for (JsonNode r : rows)
            if (tableName == null || tableName.equalsIgnoreCase(r.getString("TableName")))
                list.add(new Column(r.getString("BaseCatalogName"), r.getString("BaseSchemaName"), r.getString("TableName"), r.getString("TableType"), null, r.getString("Description"), false, null));
        return list.toArray(new Column[0]);
    }

    /** The columns with their keys (ForeignKeysLoader joins the primary and imported keys in) and binding types, as on the direct path. */
    @Override
    public ColumnDef[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception {
        List<ColumnDef> list = new ArrayList<ColumnDef>();
        // Unlike the table listing, this one gets catalog and schema as given, with no session
        // fallback.
        for (JsonNode r : BuiltInOperations.run("snowflakeadoListColumns", this.session, BuiltInOperations.params("CatalogName", catalog, "SchemaName", schema, "TableName", tableName), null)) {
            // The column filter is an exact match that ignores case. A null columnName keeps every
            // column.
            if (columnName != null && !columnName.equalsIgnoreCase(r.getString("ColumnName"))) continue;
            String typeName = r.getString("DataTypeName");
            // -1 is the default passed for an unreadable precision or scale, and 0 is the default
            // for the column size further on.
            int precision = StringUtils.parseInt(r.getString("NumericPrecision"), -1), scale = StringUtils.parseInt(r.getString("NumericScale"), -1);
            // The false argument keeps decimals from being treated as integers here. The procedure
            // paths read that choice from the session instead.
            int sqlType = SqlUtil.getJdbcType(typeName, precision, scale, false);
            // extra holds alternating name and value entries. It starts with sf_bindingtype and
            // the type name derived from the JDBC type and the listed type.
            List<String> extra = new ArrayList<String>(java.util.Arrays.asList("sf_bindingtype", SqlUtil.getSnowflakeTypeName(sqlType, typeName)));
            // References, PrimaryKeyName and internaltype are added only when the row has a
            // non-empty value for them.
            for (String name : new String[] {"References", "PrimaryKeyName", "internaltype"})
                if (!StringUtils.isEmpty(r.getString(name))) { extra.add(name); extra.add(r.getString(name)); }
            // The ordinal is the number of columns added so far. It is therefore 0-based and
            // counts only the columns that passed the name filter. Nullable defaults to true and
            // key to false.
            list.add(new ColumnDef(list.size(), r.getString("BaseCatalogName"), r.getString("BaseSchemaName"), r.getString("TableName"), r.getString("ColumnName"), sqlType, 0,
                precision, scale, StringUtils.parseInt(r.getString("ColumnSize"), 0), false, false, false, StringUtils.parseBoolean(r.getString("IsNullable"), true), false,
                StringUtils.parseBoolean(r.getString("IsKey"), false), false, r.getString("Description"), "", extra));
        }
        return list.toArray(new ColumnDef[0]);
    }

    @Override
    public RowIdentifier[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception {
        List<RowIdentifier> list = new ArrayList<RowIdentifier>();
        // A missing or unreadable key_sequence is taken as 1.
        for (JsonNode r : BuiltInOperations.run("snowflakeadoListPrimaryKeys", this.session, BuiltInOperations.params("CatalogName", orSession(catalog, "database"), "SchemaName", orSession(schema, "schema"), "TableName", tableName), null))
            list.add(new RowIdentifier(StringUtils.parseShort(r.getString("key_sequence"), (short) 1), r.getString("constraint_name"), r.getString("database_name"), r.getString("schema_name"), r.getString("table_name"), r.getString("column_name"), null));
        return list.toArray(new RowIdentifier[0]);
    }

    /** The imported keys of the table (direction 1); the exported ones are the imported keys of the tables that name this one. */
    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String tableName, int direction) throws Exception {
        List<ForeignKeyInfo> list = new ArrayList<ForeignKeyInfo>();
        // With direction 1 the table name narrows the imported-key listing. For any other
        // direction no table is passed, so the listing covers the whole schema and is filtered
        // below.
        JsonNode params = BuiltInOperations.params("CatalogName", orSession(catalog, "database"), "SchemaName", orSession(schema, "schema"), "TableName", direction == 1 ? tableName : null);
        for (JsonNode r : BuiltInOperations.run("snowflakeadoListImportedKeys", this.session, params, null)) {
            // For example, asking for the exported keys of ORDERS keeps only rows whose
            // pk_table_name is ORDERS, ignoring case: the foreign keys of other tables that point
            // at it. A null tableName keeps every row.
            if (direction != 1 && tableName != null && !tableName.equalsIgnoreCase(r.getString("pk_table_name"))) continue;
            // Deferrability is not read from the row; every key is reported as not deferrable.
            list.add(new ForeignKeyInfo(StringUtils.parseShort(r.getString("key_sequence"), (short) 1), r.getString("pk_database_name"), r.getString("pk_schema_name"), r.getString("pk_table_name"), r.getString("pk_column_name"),
                r.getString("fk_database_name"), r.getString("fk_schema_name"), r.getString("fk_table_name"), r.getString("fk_column_name"), r.getString("pk_name"), r.getString("fk_name"), java.sql.DatabaseMetaData.importedKeyNotDeferrable, null));
        }
        return list.toArray(new ForeignKeyInfo[0]);
    }

    @Override
    public ColumnDescriptor[] getProcedures(String catalog, String schema, String procedureName) throws Exception {
        List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
        // Only the catalog falls back to the session; a null schema is passed on as it is.
        for (JsonNode r : BuiltInOperations.run("snowflakeadoListProcedures", this.session, BuiltInOperations.params("CatalogName", orSession(catalog, "database"), "SchemaName", schema, "ProcedureName", procedureName), null))
            list.add(new ColumnDescriptor(r.getString("BaseCatalogName"), r.getString("BaseSchemaName"), r.getString("ProcedureName"), null, r.getString("Description"), null));
        return list.toArray(new ColumnDescriptor[0]);
    }

    /**
     * For example, orSession(null, "schema") gives the session's schema property, while a
     * non-empty value is returned unchanged.
     */
    private String orSession(String value, String property) {
        return StringUtils.isEmpty(value) ? this.session.getProperty(property) : value;
    }

    /**
     * Procedure columns and function columns share one implementation.
     */
    @Override public Procedure[] getProcedureColumns(String catalog, String schema, String name) throws Exception { return getFunctionColumns(catalog, schema, name); }

    /**
     * Each procedure of the listing described by the parameter listing (DESC PROCEDURE
     * name(argument types)): its return value (direction 6; a TABLE result one a column), then its
     * arguments (direction 1), typed as on the direct path; as there, a built-in procedure is passed over.
     */
    @Override
    public Procedure[] getFunctionColumns(String catalog, String schema, String procedureName) throws Exception {
        List<Procedure> list = new ArrayList<Procedure>();
        // The listing is called without a procedure name, so every procedure in the schema comes
        // back and the name is matched below.
        for (JsonNode p : BuiltInOperations.run("snowflakeadoListProcedures", this.session, BuiltInOperations.params("CatalogName", orSession(catalog, "database"), "SchemaName", orSession(schema, "schema")), null)) {
            String name = p.getString("ProcedureName"), arguments = p.getString("arguments"), signature = "", returns = null;
            // This is an exact, case-sensitive match, unlike the table and column filters, which
            // ignore case.
            if (procedureName != null && !procedureName.equals(name)) continue;
            if (StringUtils.parseBoolean(p.getString("is_builtin"), false)) continue;
            // The signature is the quoted name followed by the text of arguments from its first
            // '(' to its first ')'. For a text like "P(NUMBER, VARCHAR) RETURN NUMBER" that is the
            // quoted P followed by "(NUMBER, VARCHAR)".
            JsonNode params = BuiltInOperations.params("CatalogName", p.getString("BaseCatalogName"), "SchemaName", p.getString("BaseSchemaName"),
                "procsignature", SqlUtil.quoteIdentifier(name) + arguments.substring(arguments.indexOf('('), arguments.indexOf(')') + 1));
            // The parameter listing returns property and value rows. Only signature and returns
            // are kept, and a later row with the same property overwrites an earlier one.
            for (JsonNode d : BuiltInOperations.run("snowflakeadoListProcedureParameters", this.session, params, null)) {
                if (StringUtils.equalsIgnoreCase(d.getString("property"), "signature")) signature = d.getString("value");
                if (StringUtils.equalsIgnoreCase(d.getString("property"), "returns")) returns = d.getString("value");
            }
            // A procedure whose description has no returns property is left out entirely, its
            // arguments included.
            if (returns == null) continue;
            // A returns text that starts with TABLE has its columns listed below in place of a
            // single scalar return value.
            boolean table = StringUtils.startsWithIgnoreCase(returns, "TABLE", true);
            if (!table) {
                // A scalar result such as NUMBER(38,0): its size is its precision and scale.
                String[] size = returns.indexOf('(') > 0 && returns.indexOf(')') > 0 ? StringUtils.split(returns.substring(returns.indexOf('(') + 1, returns.indexOf(')')), true, ",") : new String[0];
                // For example, "NUMBER(38,0)" gives precision 38 and scale 0, "VARCHAR(100)" gives
                // precision 100 and scale -1, and a type without parentheses gives -1 for both.
                int precision = size.length > 0 ? StringUtils.parseInt(size[0], -1) : -1, scale = size.length == 2 ? StringUtils.parseInt(size[1], -1) : -1;
                // The type is the first space-separated word before '(', so "NUMBER(38,0)" gives
                // NUMBER.
                String type = StringUtils.split(size.length > 0 ? returns.substring(0, returns.indexOf('(')) : returns, true, " ")[0];
                // Here the session decides whether decimals map to an integer type, unlike in
                // getColumns.
                int sqlType = SqlUtil.getJdbcType(type, precision, scale, this.session.getBooleanProperty("_persist_jdbc_treat_decimal_as_int", false));
                // Only a VARCHAR result passes its precision on as the size; every other type gets
                // -1.
                list.add(parameter(p, name, type, 6, sqlType, this.session.getTypeFactory().createColumnType(sqlType, sqlType == Types.VARCHAR ? precision : -1, precision, scale)));
            }
            // Each column of a table result becomes a direction 6 entry. A scalar result adds
            // nothing here because it was added above.
            for (String column : table ? inner(returns) : new String[0]) addNamed(list, p, column, 6);
            // The arguments come from the signature property the parameter listing returned, not
            // from the listing's arguments text.
            for (String argument : inner(signature)) addNamed(list, p, argument, 1);
        }
        return list.toArray(new Procedure[0]);
    }

    /** The items between a text's parentheses, such as "A NUMBER" and "B VARCHAR" of "(A NUMBER, B VARCHAR)". */
    private static String[] inner(String text) {
        // Only the first '(' and the first ')' are looked at. Without both, the whole text is
        // split on commas.
        int open = text.indexOf('('), close = text.indexOf(')');
        return StringUtils.split(open >= 0 && close > 0 ? text.substring(open + 1, close) : text, true, ",");
    }

    /** A parameter or result column written "NAME TYPE" (anything else is skipped), unsized. */
    private void addNamed(List<Procedure> list, JsonNode p, String text, int direction) throws Exception {
        // For example, "A NUMBER" splits into A and NUMBER, while "B VARCHAR NOT NULL" gives four
        // parts and is skipped.
        String[] parts = StringUtils.split(text, true, " ");
        if (parts.length != 2) return;
        // Precision and scale of 0 go to the type mapping. The descriptor gets a fixed size for
        // VARCHAR and -1 for everything else, because the text carries no sizes.
        int sqlType = SqlUtil.getJdbcType(parts[1], 0, 0, this.session.getBooleanProperty("_persist_jdbc_treat_decimal_as_int", false));
        list.add(parameter(p, parts[0], parts[1], direction, sqlType, this.session.getTypeFactory().createColumnType(sqlType, sqlType == Types.VARCHAR ? 16777216 : -1, -1, -1)));
    }

    private Procedure parameter(JsonNode p, String name, String type, int direction, int sqlType, ColumnTypeInfo info) throws Exception {
        String catalog = p.getString("BaseCatalogName"), schema = p.getString("BaseSchemaName"), procedure = p.getString("ProcedureName");
        List<String> extra = new ArrayList<String>(java.util.Arrays.asList("sf_bindingtype", SqlUtil.getSnowflakeTypeName(sqlType, type)));
        // The full name has the form [catalog].[schema].[procedure].[@name], so DB, PUB, P and A
        // give [DB].[PUB].[P].[@A]. Every entry gets ordinal 0.
        return new Procedure(0, StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[] {catalog, schema, procedure, name}), catalog, schema, procedure, name,
            direction, sqlType, info.precision, info.scale, info.size, true, true, type, p.getString("Description"), extra);
    }

    /**
     * Statements cannot be created on this connection; the call always throws.
     */
    @Override public StatementHandle createStatement(QueryRequest request) throws Exception { throw needsArrow(); }

    /** A prepared statement is described by the schema-only query: its output columns, no rows. */
    @Override
    public QueryResult getResultSet(StatementHandle handle) throws Exception {
        // Only the column list of the schema-only run is used, and the result reports an empty
        // array of bind metadata.
        SchemaQueryCommand describe = new SchemaQueryCommand();
        describe.behavior = CommandBehaviors.SchemaOnly;
        return new QueryResult(MetaFactory.create(describe.execute(this, this.session, handle.getRequest().getStatement()).getColumns()), new BindMetaData[0]);
    }

    /** Runs the statement as the operation its kind maps to. */
    @Override
    public ResultSource execute(StatementHandle handle, ColumnValueList binds, int option) throws Exception {
        // Binding stops at the shorter of the bind row and the parameter list. Extra binds are
        // ignored, extra parameters keep their earlier value, and null binds bind nothing.
        Statement statement = handle.getRequest().getStatement();
        // The operations bind the statement's parameters: each takes its value of the row in order.
        for (int i = 0; binds != null && i < binds.size() && i < statement.getParameters().size(); i++) statement.getParameters().get(i).setBoundValue(binds.get(i));
        // SELECT goes to the paged reader, and the other kinds are grouped below. Any kind not
        // listed throws.
        if (statement.getType() == StatementType.SELECT) return select(statement);
        StatementType type = statement.getType();
        // CALL, EXEC and SP all run the call operation and return its rows as a result, not as an
        // update count.
        if (type == StatementType.CALL || type == StatementType.EXEC || type == StatementType.SP) {
            OperationRows rows = new OperationRows();
            // Each run gets a fresh StateStore, so nothing carries over from one execute call to
            // the next.
            BuiltInOperations.executor("snowflakeadoExecuteCall", this.session, BuiltInOperations.params(), statement, new StateStore(), rows)
                .execute(BuiltInOperations.newOperation("snowflakeadoExecuteCall"));
            return rows.toResultSource();
        }
        // UPDATE and MERGE share one operation; DELETE has its own.
        if (type == StatementType.UPDATE || type == StatementType.MERGE || type == StatementType.DELETE)
            return update(type == StatementType.DELETE ? "snowflakeadoExecuteDelete" : "snowflakeadoExecuteUpdate", statement);
        // INSERT runs the post operation, the same one insertRows uses for batches.
        if (type == StatementType.INSERT)
            return update("snowflakeadoExecutePost", statement);
        throw new CoreException("CoreException", "The operations path runs no " + statement.getType() + " statement.");
    }

    /**
     * The rows of a batch INSERT INTO t (columns) VALUES (?, ...) on the operations path: a memory
     * table T#TEMP of the rows, inserted by INSERT INTO t (columns) SELECT C1, ... FROM T#TEMP
     * through MergeUploadExecutor (bound arrays, or a stage past the binding threshold). The rows
     * inserted, or -1 for an INSERT of another form.
     */
    public int insertRows(Statement statement, List<ColumnValueList> rows) throws Exception {
        InsertStatement insert = statement.getInsert();
        StringBuilder select = new StringBuilder();
        ExpressionList<Expression2> columns = new ExpressionList<Expression2>();
        // One memory column C1, C2 and so on is made for each insert column. An INSERT without a
        // column list gives -1.
        ColumnDef[] memory = new ColumnDef[insert.getColumns().size()];
        if (memory.length == 0) return -1;
        for (int i = 0; i < memory.length; i++) {
            Expression column = (Expression) insert.getColumns().get(i);
            // A column without a name, or one that is not a parameter, makes the whole batch
            // unsupported. This check happens before anything is built.
            if (column.getName() == null || !column.isParameter()) return -1;
            // For example, INSERT INTO T (A, B) VALUES (?, ?) builds SELECT C1, C2 and the target
            // columns A and B of T.
            memory[i] = new ColumnDef("C" + (i + 1), "C" + (i + 1));
            select.append(i > 0 ? ", " : "SELECT ").append(memory[i].getName());
            columns.add(new ColumnReference(insert.getTable(), column.getName()));
        }
        // The memory table's name is the target's name plus #TEMP, for example T#TEMP, and it is
        // quoted in the FROM clause below.
        String name = insert.getTable().getName() + "#TEMP";
        List<JsonNode> values = new ArrayList<JsonNode>();
        for (ColumnValueList row : rows) {
            JsonNode node = new ChunkRow();
            // Values are matched to columns by position and stored as text. A null value stays
            // null instead of becoming text.
            for (int i = 0; i < memory.length; i++) node.setString(memory[i].getName(), row.get(i).getValue() == null ? null : row.get(i).getString());
            values.add(node);
        }
        InsertStatement batch = new InsertStatement(insert.getDialect());
        batch.setTable(insert.getTable());
        batch.setColumns(columns);
        // The SELECT text is parsed into a query block, which makes the batch an INSERT ... SELECT
        // from the memory table.
        batch.setQuery(Statement.fromSql(select + " FROM \"" + name + "\"").getQueryBlock());
        // The memory table is registered on the session's result writer before the run. The
        // finally below removes it even when the insert fails.
        this.session.getResultWriter().setTable(name, memory, values);
        try {
            // One post operation covers all the rows, and its update count is returned.
            return update("snowflakeadoExecutePost", new Statement(batch)).getRowCount();
        } finally {
            this.session.getResultWriter().setTable(name, null, null);
        }
    }

    /**
     * UPDATE and MERGE through MergeStatementExecutor, DELETE through MergeStatement, INSERT through
     * MergeUploadExecutor. The count is the last result info the operation leaves on the connection
     * (whose error message is raised), else the "@affectedrows" it commits.
     */
    private ResultSource update(String operation, Statement statement) throws Exception {
        OperationRows rows = new OperationRows();
        ResponseWriter writer = this.session.getResultWriter();
        // The session's result writer is shared between runs, so its columns are cleared first.
        // The LastResultInfo nodes read below come from this writer.
        writer.setColumns(new ColumnDef[0]);
        BuiltInOperations.executor(operation, this.session, BuiltInOperations.params(), statement, new StateStore(), rows)
            .execute(BuiltInOperations.newOperation(operation));
        int count = 0;
        // The @affectedrows of the result rows are summed only when the writer holds no
        // LastResultInfo node. Otherwise those nodes alone give the count; for example,
        // AffectedRows of 3 and 2 give 5.
        if (writer.getNodes("LastResultInfo").length == 0)
            for (JsonNode r : rows.getResults()) count += StringUtils.parseInt(r.getString("@affectedrows"), 0);
        for (JsonNode r : writer.getNodes("LastResultInfo")) {
            // The first node whose Success is not true throws its ErrorMessage. A missing or
            // unreadable Success counts as a failure.
            if (!StringUtils.parseBoolean(r.getString("Success"), false)) throw new CoreException("CoreException", r.getString("ErrorMessage"));
            count += StringUtils.parseInt(r.getString("AffectedRows"), 0);
        }
        return rows.toUpdateCount(count);
    }

    /**
     * A SELECT through ChunkedRowReader. Past its first rows a result comes in chunks: read one
     * page a call (resumed by the rows read so far) while a download runs, or with
     * parallellevel above 1 as chunk reads the first call plans, run side by side.
     */
    private ResultSource select(Statement statement) throws Exception {
        StateStore state = new StateStore();
        OperationRows rows = new OperationRows();
        // The rows buffer is stored under chunkbuffer and also passed in as the page provider, so
        // every run of the operation fills the same OperationRows.
        state.put("chunkbuffer", rows);
        // A new GUID keys this result's iterator, so each follow-up run reaches the same download
        // state.
        String key = StringUtils.newGuid();
        runSelect(statement, state, rows, BuiltInOperations.params("iterator@key", key));
        // parallellevel 0, the default, or 1 takes the sequential path.
        int parallel = this.session.getIntProperty("parallellevel", 0);
        if (parallel > 1) {
            // A pool of parallellevel threads runs one select for each planned page request, each
            // with that request's own parameters.
            java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(parallel);
            try {
                List<java.util.concurrent.Future<?>> reads = new ArrayList<java.util.concurrent.Future<?>>();
                for (final PageRequest page : rows.getRequests())
                    reads.add(pool.submit(() -> { runSelect(statement, state, rows, page.params); return null; }));
                // Reads are awaited in the order they were submitted. The first failing read's
                // cause is rethrown, and shutdownNow in the finally interrupts the reads still
                // running.
                for (java.util.concurrent.Future<?> read : reads) {
                    try {
                        read.get();
                    } catch (java.util.concurrent.ExecutionException e) {
                        throw (Exception) e.getCause();
                    }
                }
            } finally {
                pool.shutdownNow();
            }
            // Pages read side by side are added to the rows only after every read has finished.
            rows.addPages();
        } else {
            // The cursor is looked up under the key derived from the same iterator@key. When the
            // first run left none, the loop below does not run.
            CursorHolder download = (CursorHolder) state.get(RequestHeaderConfigurer.getKey(null, BuiltInOperations.params("iterator@key", key)));
            // The loop ends only when the cursor reports that it is done.
            while (download != null && !download.cursor.isDone())
                runSelect(statement, state, rows, BuiltInOperations.params("iterator@key", key, "rows@next", rows.getPosition()));
        }
        return rows.toResultSource();
    }

    private void runSelect(Statement statement, StateStore state, OperationRows rows, JsonNode params) throws Exception {
        CommandExecutor executor = BuiltInOperations.executor("snowflakeadoExecuteSelect", this.session, params, statement, state, rows);
        // The buffer is set under both spellings of the attribute name, so the operation finds it
        // under either one.
        executor.setAttribute("pageprovider", rows);
        executor.setAttribute("PAGEPROVIDER", rows);
        executor.execute(BuiltInOperations.newOperation("snowflakeadoExecuteSelect"));
    }
    /**
     * Auto-commit and holdability cannot be set on either path; both calls always throw.
     */
    @Override public void setAutoCommit(boolean enabled) throws Exception { throw needsArrow(); }
    @Override public void setHoldability(int holdability) throws Exception { throw needsArrow(); }
}
