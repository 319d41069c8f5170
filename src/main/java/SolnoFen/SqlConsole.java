package SolnoFen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: a console. Its arguments are connection properties name=value. It logs in,
 * then runs the SQL statements read from standard input, one a line, and prints a header and one
 * tab-separated line a row, or the update count. BEGIN, COMMIT and ROLLBACK run as the
 * connection's transaction calls; SELECT * FROM sys_xxx is answered from the system tables. A
 * statement with ? markers takes its values from the lines after it, one row of comma-separated
 * values a line, up to an empty line: one row runs as a prepared statement, several as a batch.
 */
public class SqlConsole
{
    private final Connection2 connection;
    private final EngineConnection engine;
    private final ArrowConnection arrow;
    private final SessionManager manager;
    private final PrintStream out;
    private final List<VirtualTable> systemTables = new ArrayList<VirtualTable>();
    private int statements;

    public SqlConsole(String[] settings, PrintStream out) throws Exception {
        JsonNode properties = new ChunkRow();
        for (String s : settings) {
            int eq = s.indexOf('=');
            properties.setString(s.substring(0, eq), s.substring(eq + 1));
        }
        this.connection = new Connection2(properties);
        this.engine = new EngineConnection(this.connection);
        this.arrow = new ArrowConnection(this.connection, this.engine);
        this.manager = new SnowflakeSessionManager(this.connection, this.arrow, new SessionCache());
        this.out = out;
        this.systemTables.add(new TableTypesTable());
        this.systemTables.add(new QueryStatsTable());
        this.systemTables.addAll(CatalogTable.all());
        for (VirtualTable t : this.systemTables) t.initialize();
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            if (args[i].indexOf('=') < 0) {
                System.out.println("Error: Argument " + (i + 1) + " is not a connection property name=value.");
                System.exit(1);
            }
        }
        if (!new SqlConsole(args, System.out).run(System.in)) System.exit(1);
    }

    /**
     * Logs in (the engine connection does, as the session has no token yet), then runs the lines;
     * a failed log-in prints its error as one line and gives false.
     */
    public boolean run(InputStream in) throws Exception {
        try {
            this.arrow.initializeSession();
            this.arrow.testConnection();
        } catch (Exception e) {
            this.out.println(error(e));
            return false;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String sql = line.trim().replaceAll(";+$", "").trim();
            if (sql.isEmpty()) continue;
            try {
                runLine(sql, reader);
            } catch (Exception e) {
                this.out.println(error(e));
            }
        }
        this.arrow.close();
        return true;
    }

    private void runLine(String sql, BufferedReader reader) throws Exception {
        String command = sql.toUpperCase().replaceAll("\\s+", " ");
        if (command.equals("BEGIN") || command.equals("BEGIN TRANSACTION") || command.equals("START TRANSACTION")) {
            this.arrow.beginTransaction();
            this.out.println("Transaction started.");
            return;
        }
        if (command.equals("COMMIT") || command.equals("ROLLBACK")) {
            if (command.equals("COMMIT")) this.arrow.commit(); else this.arrow.rollback();
            this.out.println(command.equals("COMMIT") ? "Committed." : "Rolled back.");
            return;
        }
        Statement statement;
        try {
            statement = Statement.fromSql(sql);
        } catch (CoreException e) {
            // With QueryPassthrough a statement the parser cannot read still goes to the service as typed.
            if (!this.connection.isQueryPassthrough()) {
                // Else it fails, and the value rows of its ? markers, up to an empty line, are passed over with it.
                for (String values = hasMarkers(sql) ? reader.readLine() : null; values != null && !values.trim().isEmpty(); values = reader.readLine()) { }
                throw e;
            }
            statement = new Statement(sql, null);
        }
        VirtualTable table = systemTable(statement);
        if (table != null) {
            printTable(table, (QueryBlock) statement.getExpression());
            return;
        }
        if (statement.getSelectInto() != null) {
            // SELECT ... INTO "csv://URI=file": the rows written to the export target, counted.
            this.out.println(new ExportStatement().execute(this.arrow, this.connection, statement).getRowCount() + " rows affected.");
            return;
        }
        List<ColumnValueList> rows = new ArrayList<ColumnValueList>();
        if (statement.getParameters().size() > 0) {
            for (String values = reader.readLine(); values != null && !values.trim().isEmpty(); values = reader.readLine()) rows.add(values(values));
        }
        QueryStats stats = QueryStatsRegistry.start(this.connection.getConnectionId(), String.valueOf(++this.statements), sql);
        try {
            if (rows.size() > 1) {
                runBatch(statement, rows, stats);
            } else {
                StatementHandle handle = this.arrow.createStatement(new QueryRequest(statement, 0));
                ResultSource result = null;
                try {
                    result = this.manager.executeStatement(handle, rows.isEmpty() ? null : rows.get(0), 0);
                    stats.affectedRows = print(result, statement.getType());
                } finally {
                    if (result != null) result.closeReader();
                    this.arrow.closeStatement(handle);
                }
            }
        } finally {
            stats.running = false;
        }
    }

    private void runBatch(Statement statement, List<ColumnValueList> rows, QueryStats stats) throws Exception {
        try {
            for (ColumnValueList row : rows) this.arrow.execute(statement, row);
            int[] counts = this.arrow.getBatchResults();
            for (int i = 0; i < counts.length; i++) {
                Exception error = this.arrow.getBatchError(i);
                this.out.println(error == null ? "Row " + (i + 1) + ": " + counts[i] + " rows affected." : "Row " + (i + 1) + ": " + error(error));
                stats.affectedRows += Math.max(counts[i], 0);
            }
        } finally {
            this.arrow.clearBatch();
        }
    }

    /** An error as one line: its message's line breaks joined with a space. */
    private static String error(Exception e) {
        return "Error: " + StringUtils.toDisplayString(e).replaceAll("\\s*\\R\\s*", " ");
    }

    /** One row of values: the comma-separated texts, NULL for a null, bound to the markers in order. */
    private static ColumnValueList values(String line) {
        ColumnValueList values = new ColumnValueList();
        String[] texts = line.split(",", -1);
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i].trim();
            values.add(new ColumnValue(String.valueOf(i + 1), Types.VARCHAR, text.equalsIgnoreCase("NULL") ? null : text));
        }
        return values;
    }

    /** Whether text has a ? marker outside quotes, as far as it splits into tokens. */
    private static boolean hasMarkers(String sql) {
        try {
            TokenParser parser = new TokenParser(sql);
            for (Token t = parser.next(); !t.isEnd(); t = parser.next()) if (t.is("?")) return true;
        } catch (CoreException e) {
        }
        return false;
    }

    /** A SELECT's rows (its count), or a DML statement's update count. */
    private int print(ResultSource result, StatementType type) throws Exception {
        if (type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE || type == StatementType.MERGE) {
            int count = result.getRowCount();
            this.out.println(count + " rows affected.");
            return count;
        }
        ColumnDef[] columns = result.getColumns();
        StringBuilder header = new StringBuilder();
        for (int i = 0; i < columns.length; i++) header.append(i > 0 ? "\t" : "").append(columns[i].getName());
        this.out.println(header);
        int rows = 0;
        while (result.isLastChunk()) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < columns.length; i++) line.append(i > 0 ? "\t" : "").append(result.getValue(i, Types.VARCHAR));
            this.out.println(line);
            rows++;
        }
        return rows;
    }

    private VirtualTable systemTable(Statement statement) {
        if (statement.getType() != StatementType.SELECT || statement.getExpression().getTable() == null) return null;
        for (VirtualTable t : this.systemTables)
            if (t.getTableName().equalsIgnoreCase(statement.getExpression().getTableName())) return t;
        return null;
    }

    /**
     * Answers a SELECT on a system table: its names resolved against the table's columns, its rows
     * narrowed by the WHERE and projected on the select list, both computed here with the
     * built-in functions.
     */
    private void printTable(VirtualTable table, QueryBlock query) throws Exception {
        ColumnInfo[] columns = table.getColumns();
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) names[i] = columns[i].name;
        List<String[]> rows = new ArrayList<String[]>();
        DbConnection source = table instanceof CatalogTable ? this.arrow : this.engine;
        for (JsonNode row : table.getRows(source, query, new QueryParameters(null))) {
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.getAt(i);
            rows.add(values);
        }
        // Names the query uses must be the table's columns: an unknown one is NormalizationChecker's error.
        NormalizationChecker.normalizeOrThrow(new ExecutionContext(), query, new NameScope().addTable(query.getTableName(), names));
        ExpressionList<Expression2> items = query.getSelectList();
        boolean all = items.size() == 1 && items.get(0) instanceof AllColumnsExpression;
        StringBuilder header = new StringBuilder();
        for (int i = 0; i < (all ? names.length : items.size()); i++) {
            Expression2 item = all ? null : items.get(i);
            header.append(i > 0 ? "\t" : "").append(all ? names[i] : item instanceof Expression && ((Expression) item).getLabel() != null ? ((Expression) item).getLabel() : new SqlRenderer().toSql(item));
        }
        this.out.println(header);
        EvaluationContext context = new EvaluationContext();
        ResultSource result = new ListResultSource(names, rows);
        while (result.isLastChunk()) {
            if (query.getCondition() != null && !context.getConverter().toBoolean(query.getCondition().evaluate(context, result), false)) continue;
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < (all ? names.length : items.size()); i++) {
                Object value = all ? result.getObject(i) : items.get(i).evaluate(context, result);
                line.append(i > 0 ? "\t" : "").append(value instanceof byte[] ? StringUtils.toText(StringUtils.encodeHex((byte[]) value, false)) : value);
            }
            this.out.println(line);
        }
    }
}
