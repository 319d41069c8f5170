/*
 * Control goes from route to submit, which puts each statement on the runner pool; a caller
 * without asyncExec waits syncWaitMillis for the answer and is otherwise told to poll the result
 * URL. Each service session, compared by identity, keeps its own H2 connection and its own
 * parameter map. run rewrites the statement in steps, then either answers it as a catalog or stage
 * command or executes it on H2.
 */
package stubs;

// Stand-in for the query part of the Snowflake REST service, called from RestStandIn.route: it
// runs the SQL of queries/v1/query-request on an embedded H2 database (one H2 session for each
// service session) and answers as the service does: the rowtype in the service's type names, the
// rows inline ("rowset") or, past a threshold, as gzip JSON chunks it serves itself on
// /chunks/... (with chunkHeaders and qrmk), Arrow (queryResultFormat "arrow", rowsetBase64) once
// the session set JDBC_QUERY_RESULT_FORMAT to ARROW, query ids for asyncExec with their status on
// /queries/<id>/result, abort (queries/v1/abort-request), affected-row counts for DML, and the
// service's error code and message for a failing statement; with stages set, the stage commands
// (StageService) and a statement naming a bindStage (its rows are the stage's CSV files).

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.complex.StructVector;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.types.DateUnit;
import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;

public class QueryService
{
    private static final BufferAllocator ALLOCATOR = new RootAllocator();
    private static final String IN_PROGRESS = "333334";

    /** A result column: the service's type name and figures, with the H2 type it was read as. */
    static class Column {
        String name, database, schema, table, type;
        int precision, scale, length, sqlType;
        boolean nullable = true;
    }

    /** A statement the service runs: its ids, its H2 statement while it runs, and its answer. */
    static class Query {
        final String id = UUID.randomUUID().toString(), requestId, requestGuid, sql;
        final Object session;
        volatile PreparedStatement statement;
        volatile boolean aborted;
        Future<ObjectNode> answer;

        Query(String requestId, String requestGuid, String sql, Object session) {
            this.requestId = requestId;
            this.requestGuid = requestGuid;
            this.sql = sql;
            this.session = session;
        }
    }

    private final RestStandIn service;
    private final String database = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
    private final Map<Object, Connection> connections = Collections.synchronizedMap(new IdentityHashMap<Object, Connection>());
    private final Map<Object, Map<String, String>> parameters = Collections.synchronizedMap(new IdentityHashMap<Object, Map<String, String>>());
    private final Map<String, Query> queries = new ConcurrentHashMap<String, Query>();
    private final Map<String, byte[]> chunks = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> chunkKeys = new ConcurrentHashMap<String, String>();
    final ExecutorService runner = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "QueryService");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger failingDownloads = new AtomicInteger();
    int chunkRows = 1000;
    private StageService stages;
    long syncWaitMillis = 45000;

    QueryService(RestStandIn service) {
        this.service = service;
    }

    /**
     * Starts the REST stand-in by hand: java stubs.QueryService ACCOUNT USER PASSWORD [CHUNKROWS];
     * prints its URL (127.0.0.1, a port the OS picks) and runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        RestStandIn service = new RestStandIn(0, args[0]).addUser(args[1], args[2]);
        if (args.length > 3) service.getQueries().setChunkRows(Integer.parseInt(args[3]));
        service.start();
        System.out.println(service.getUrl());
    }

    /** Results of more rows than this go out in chunks of this many rows, the first inline. */
    public QueryService setChunkRows(int rows) { this.chunkRows = rows; return this; }

    /** How long a query sent without asyncExec is waited for before its result URL is answered. */
    public QueryService setSyncWait(long millis) { this.syncWaitMillis = millis; return this; }

    /** PUT, GET, LIST, REMOVE and COPY INTO run against these stages (none by default). */
    public QueryService setStages(StageService stages) { this.stages = stages; return this; }

    /** The next count chunk downloads answer 503, as a busy object store does. */
    public QueryService failChunkDownloads(int count) { this.failingDownloads.set(count); return this; }

    ObjectNode route(HttpExchange ex, String path, Map<String, String> query, JsonNode body) throws Exception {
        if (path.startsWith("/chunks/")) {
            serveChunk(ex, path.substring(8));
            return null;
        }
        Object session = this.service.session(ex);
        if (session == null) return RestStandIn.error("390104", "The session token is not valid or has expired.");
        if (path.equals("/queries/v1/query-request")) return submit(session, query, body);
        if (path.equals("/queries/v1/abort-request")) return abort(body.path("requestId").asText());
        if (path.equals("/monitoring/queries")) return monitoring(query.get("request_guid"));
        Matcher m = Pattern.compile("/queries/([^/]+)/result").matcher(path);
        if (m.matches()) {
            Query q = this.queries.get(m.group(1));
            return q == null ? RestStandIn.error("605", "Query " + m.group(1) + " was not found.") : answer(q, 0);
        }
        RestStandIn.send(ex, 404, ("No such endpoint: " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
        return null;
    }

    private ObjectNode submit(Object session, Map<String, String> query, JsonNode body) throws Exception {
        Query q = new Query(query.get("requestId"), query.get("request_guid"), body.path("sqlText").asText(), session);
        this.queries.put(q.id, q);
        q.answer = this.runner.submit(() -> run(q, body));
        return body.path("asyncExec").asBoolean(false) ? inProgress(q) : answer(q, this.syncWaitMillis);
    }

    /** The query's answer once it has one within wait milliseconds, else where to ask for it. */
    private ObjectNode answer(Query q, long wait) throws Exception {
        try {
            return q.answer.get(wait, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            return inProgress(q);
        }
    }

    private ObjectNode inProgress(Query q) {
        ObjectNode r = RestStandIn.JSON.createObjectNode();
        r.putObject("data").put("queryId", q.id).put("getResultUrl", "/queries/" + q.id + "/result");
        r.put("code", IN_PROGRESS);
        r.put("message", "Asynchronous execution in progress. Use provided query id to perform query monitoring and management.");
        r.put("success", true);
        return r;
    }

    /** Cancels the running query whose id or request id is given and waits (5 s at most) for it to stop. */
    private ObjectNode abort(String id) throws SQLException {
        for (Query q : this.queries.values()) {
            if (id.equals(q.id) || id.equals(q.requestId)) {
                q.aborted = true;
                PreparedStatement s = q.statement;
                if (s != null) s.cancel();
                try {
                    q.answer.get(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // Still stopping: the answer says so once it has.
                }
                return RestStandIn.ok(null);
            }
        }
        return RestStandIn.error("605", "The query " + id + " was not found.");
    }

    private ObjectNode monitoring(String guid) {
        ObjectNode data = RestStandIn.JSON.createObjectNode();
        ArrayNode list = data.putArray("queries");
        for (Query q : this.queries.values()) {
            if (q.requestGuid != null && q.requestGuid.equals(guid)) list.addObject().put("id", q.id).put("requestId", q.requestId);
        }
        return RestStandIn.ok(data);
    }

    private void serveChunk(HttpExchange ex, String name) throws Exception {
        byte[] data = this.chunks.get(name);
        String key = this.chunkKeys.get(name);
        if (this.failingDownloads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            RestStandIn.send(ex, 503, "Slow down".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (data == null || !key.equals(ex.getRequestHeaders().getFirst("x-amz-server-side-encryption-customer-key"))) {
            RestStandIn.send(ex, 403, "Access Denied".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            RestStandIn.send(ex, 200, data, "binary/octet-stream");
        }
    }

    /** Runs one statement of a session and makes the service's answer. */
    private ObjectNode run(Query q, JsonNode body) {
        ObjectNode data = RestStandIn.JSON.createObjectNode();
        data.put("queryId", q.id);
        try {
            String sql = q.sql.trim().replaceAll(";\\s*$", "");
            Map<String, String> params = this.parameters.computeIfAbsent(q.session, s -> new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
            Matcher alter = Pattern.compile("(?is)ALTER\\s+SESSION\\s+SET\\s+(\\w+)\\s*=\\s*'?([^']*?)'?").matcher(sql);
            Matcher show = Pattern.compile("(?is)SHOW\\s+PARAMETERS\\s+LIKE\\s+'([^']*)'\\s+IN\\s+SESSION").matcher(sql);
            Connection c = this.connections.computeIfAbsent(q.session, s -> open());
            boolean autoCommit = !"false".equalsIgnoreCase(params.get("AUTOCOMMIT"));
            // Snowflake's ALTER SESSION can set several parameters in one statement, but this
            // pattern takes only the first name, and the rest of the text becomes its value.
            if (alter.matches()) {
                params.put(alter.group(1), alter.group(2));
                if (alter.group(1).equalsIgnoreCase("AUTOCOMMIT")) c.setAutoCommit(!"false".equalsIgnoreCase(alter.group(2)));
                return RestStandIn.ok(status(data, 0x6000, "Statement executed successfully."));
            }
            if (show.matches()) {
                // Snowflake lists every parameter, with its default and description. This lists
                // only the parameters set in this session, with the default and description left
                // empty.
                return RestStandIn.ok(showParameters(data, params, show.group(1)));
            }
            ObjectNode transfer = this.stages == null ? null : this.stages.transfer(sql, data);
            if (transfer != null) return RestStandIn.ok(transfer);
            // A name qualified with the session's database (db.schema.table) names H2's one database
            // (SHOW, DESC and USE check the name themselves).
            if (q.session instanceof RestStandIn.Session && ((RestStandIn.Session) q.session).database != null && !sql.matches("(?is)\\s*(SHOW|DESC|DESCRIBE|USE)\\b.*"))
                sql = sql.replaceAll("(?i)(?<![\\w.\"])\"?" + Pattern.quote(((RestStandIn.Session) q.session).database) + "\"?\\.(?=\"?[\\w$]+\"?\\.)",
                    Matcher.quoteReplacement("\"" + c.getCatalog() + "\"."));
            // The service's own type names (as SHOW COLUMNS gives them) in a CREATE TABLE; its
            // timestamp types as H2's (TIMESTAMP_LTZ, an instant, keeps its offset as TIMESTAMP_TZ does).
            if (sql.matches("(?is)\\s*CREATE\\s+(LOCAL\\s+)?(TEMPORARY\\s+)?TABLE\\b.*"))
                sql = sql.replaceAll("(?i)(?<=\"\\s|\\s)FIXED\\b", "NUMERIC").replaceAll("(?i)(?<=\"\\s|\\s)TEXT\\b", "VARCHAR")
                    .replaceAll("(?i)(?<=\"\\s|\\s)TIMESTAMP_NTZ\\b", "TIMESTAMP").replaceAll("(?i)(?<=\"\\s|\\s)TIMESTAMP_L?TZ\\b(\\s*\\(\\s*\\d+\\s*\\))?", "TIMESTAMP$1 WITH TIME ZONE");
            if (this.stages != null) sql = this.stages.toSql(sql, c);
            else sql = sql.replaceAll("(?i)CURRENT_REGION\\s*\\(\\s*\\)", "'AWS_US_WEST_2'"); // no stages: the region of an S3 account
            // The service's INFORMATION_SCHEMA.TABLES: the session's database as its catalog, and COMMENT
            // (which H2 calls REMARKS).
            sql = sql.replaceAll("(?i)(\"[^\"]+\"\\.|[\\w$]+\\.)?\"?INFORMATION_SCHEMA\"?\\.\"?TABLES\"?(?![\\w\"])", Matcher.quoteReplacement("(SELECT '"
                + CatalogCommands.database(c, q.session instanceof RestStandIn.Session ? (RestStandIn.Session) q.session : null).replace("'", "''")
                + "' AS TABLE_CATALOG, T.* EXCEPT (TABLE_CATALOG), T.REMARKS AS COMMENT FROM INFORMATION_SCHEMA.TABLES T) \"TABLES\""));
            // CURRENT_VERSION() is the service's own function, found from any schema (H2 keeps it in PUBLIC).
            sql = sql.replaceAll("(?i)(?<![\\w.\"])CURRENT_VERSION\\s*\\(", "PUBLIC.CURRENT_VERSION(");
            // DELETE FROM t [AS a] USING s [AS b] WHERE c (the service's form) deletes the rows of t that c
            // matches with some row of s.
            Matcher using = Pattern.compile("(?is)\\s*DELETE\\s+FROM\\s+(.+?)\\s+USING\\s+(.+?)\\s+WHERE\\s+(.+)").matcher(sql);
            if (using.matches())
                sql = "DELETE FROM " + using.group(1) + " WHERE EXISTS (SELECT 1 FROM " + using.group(2) + " WHERE " + using.group(3) + ")";
            // IDENTIFIER(?) names the object its bound text names, as the service reads it.
            if (body.path("bindings").has("1") && sql.matches("(?is)\\s*(SHOW|DESC|DESCRIBE)\\b.*IDENTIFIER\\s*\\(\\s*\\?\\s*\\).*"))
                sql = sql.replaceFirst("(?i)IDENTIFIER\\s*\\(\\s*\\?\\s*\\)", Matcher.quoteReplacement(body.path("bindings").path("1").path("value").asText()));
            CatalogCommands.Answer command = CatalogCommands.answer(c, q.session instanceof RestStandIn.Session ? (RestStandIn.Session) q.session : null, autoCommit, sql);
            if (command != null && command.status != null) return RestStandIn.ok(status(data, 0x6000, command.status));
            if (command != null) return RestStandIn.ok(result(data, q.id, textColumns(command), command.rows, false, 0x1000));
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                q.statement = ps;
                if (q.aborted) ps.cancel();
                boolean batch = this.stages != null && body.hasNonNull("bindStage") ? this.stages.bind(ps, body.path("bindStage").asText()) : bind(ps, body.path("bindings"));
                if (body.path("describeOnly").asText().equalsIgnoreCase("true")) return RestStandIn.ok(describe(data, ps));
                if (batch) {
                    // One statement with array binds: all its rows or none, as the service does.
                    long count = 0;
                    c.setAutoCommit(false);
                    try {
                        for (int n : ps.executeBatch()) count += n;
                        if (autoCommit) c.commit();
                    } catch (SQLException e) {
                        if (autoCommit) c.rollback();
                        throw e;
                    } finally {
                        if (autoCommit) c.setAutoCommit(true);
                    }
                    return RestStandIn.ok(updated(data, sql, count));
                }
                long before = targetRows(c, sql);
                if (!ps.execute()) return RestStandIn.ok(before < 0 ? updated(data, sql, ps.getUpdateCount()) : merged(data, sql, ps.getUpdateCount(), targetRows(c, sql) - before));
                try (ResultSet rs = ps.getResultSet()) {
                    List<Column> columns = columns(rs.getMetaData());
                    List<Object[]> rows = new ArrayList<Object[]>();
                    while (rs.next()) rows.add(read(rs, columns));
                    boolean arrow = "ARROW".equalsIgnoreCase(params.get("JDBC_QUERY_RESULT_FORMAT"));
                    return RestStandIn.ok(result(data, q.id, columns, rows, arrow, 0x1000));
                }
            } finally {
                q.statement = null;
            }
        } catch (SQLException e) {
            ObjectNode r = RestStandIn.error(errorCode(e), errorMessage(e));
            r.set("data", data.put("sqlState", e.getSQLState()));
            return r;
        } catch (Exception e) {
            return RestStandIn.error("000603", "Processing aborted due to error: " + e);
        }
    }

    /** The columns of a command's answer: text, and the one numeric column. */
    private static List<Column> textColumns(CatalogCommands.Answer answer) {
        List<Column> columns = new ArrayList<Column>();
        for (String name : answer.names) {
            Column c = new Column();
            c.name = name;
            c.type = name.equals(answer.fixed) ? "fixed" : "text";
            c.length = name.equals(answer.fixed) ? 0 : 16777216;
            columns.add(c);
        }
        return columns;
    }

    private Connection open() {
        try {
            Connection c = DriverManager.getConnection(this.database, "sa", "");
            try (java.sql.Statement s = c.createStatement()) {
                s.execute("CREATE ALIAS IF NOT EXISTS CURRENT_VERSION FOR 'stubs.CatalogCommands.currentVersion'");
            }
            return c;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the bindings {"1": {"type", "value"}} as parameters; an array value makes a batch. */
    private static boolean bind(PreparedStatement ps, JsonNode bindings) throws SQLException {
        if (!bindings.isObject() || bindings.size() == 0) return false;
        TreeMap<Integer, JsonNode> byIndex = new TreeMap<Integer, JsonNode>();
        bindings.fields().forEachRemaining(f -> byIndex.put(Integer.parseInt(f.getKey()), f.getValue()));
        int rows = 1;
        boolean batch = false;
        for (JsonNode b : byIndex.values()) {
            if (b.path("value").isArray()) {
                batch = true;
                rows = b.path("value").size();
            }
        }
        for (int r = 0; r < rows; r++) {
            for (Map.Entry<Integer, JsonNode> e : byIndex.entrySet()) {
                JsonNode v = e.getValue().path("value");
                if (v.isArray()) v = v.get(r);
                ps.setObject(e.getKey(), value(e.getValue().path("type").asText("TEXT").toUpperCase(), v));
            }
            if (batch) ps.addBatch();
        }
        return batch;
    }

    /** A bound value as the client sends it: dates in milliseconds, times and timestamps in nanoseconds. */
    private static Object value(String type, JsonNode v) {
        if (v == null || v.isNull()) return null;
        String s = v.asText();
        switch (type) {
            case "FIXED": return new BigDecimal(s.trim());
            case "REAL": return Double.valueOf(s.trim());
            case "BOOLEAN": return s.equalsIgnoreCase("true") || s.equals("1");
            case "DATE": return LocalDate.ofEpochDay(Math.floorDiv(Long.parseLong(s.trim()), 86400000L));
            case "TIME": return LocalTime.ofNanoOfDay(Long.parseLong(s.trim()));
            case "TIMESTAMP_NTZ": return LocalDateTime.ofEpochSecond(0, 0, ZoneOffset.UTC).plusNanos(Long.parseLong(s.trim()));
            case "TIMESTAMP_LTZ":
            case "TIMESTAMP_TZ": return OffsetDateTime.ofInstant(Instant.EPOCH.plusNanos(Long.parseLong(s.trim())), ZoneOffset.UTC);
            case "BINARY": return java.util.HexFormat.of().parseHex(s);
            default: return s;
        }
    }

    private static List<Column> columns(ResultSetMetaData md) throws SQLException {
        List<Column> columns = new ArrayList<Column>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            Column c = new Column();
            c.name = md.getColumnLabel(i);
            c.database = md.getCatalogName(i);
            c.schema = md.getSchemaName(i);
            c.table = md.getTableName(i);
            c.nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
            c.sqlType = "DECFLOAT".equalsIgnoreCase(md.getColumnTypeName(i)) ? Types.DOUBLE : md.getColumnType(i);
            switch (c.sqlType) {
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                    c.type = "fixed"; c.precision = 38; break;
                case Types.DECIMAL: case Types.NUMERIC:
                    c.type = "fixed"; c.precision = Math.min(38, md.getPrecision(i)); c.scale = md.getScale(i); break;
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                    c.type = "real"; break;
                case Types.BOOLEAN: case Types.BIT:
                    c.type = "boolean"; break;
                case Types.DATE:
                    c.type = "date"; break;
                case Types.TIME: case Types.TIME_WITH_TIMEZONE:
                    c.type = "time"; c.scale = 9; break;
                case Types.TIMESTAMP:
                    c.type = "timestamp_ntz"; c.scale = 9; break;
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    // H2 gives TIMESTAMP WITH TIME ZONE for columns created as both TIMESTAMP_LTZ
                    // and TIMESTAMP_TZ, so both come back here as timestamp_tz, where Snowflake
                    // reports an LTZ column as timestamp_ltz.
                    c.type = "timestamp_tz"; c.scale = 9; break;
                case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                    c.type = "binary"; c.length = (int) Math.min(8388608, md.getPrecision(i)); break;
                default:
                    c.type = "text"; c.length = (int) Math.min(16777216, Math.max(1, md.getPrecision(i)));
            }
            columns.add(c);
        }
        return columns;
    }

    /**
     * A row's values in the service's terms: numbers as BigDecimal, dates as days since 1970,
     * times as nanoseconds of the day, timestamps as {seconds since 1970, nanoseconds} of their
     * clock time (NTZ) or instant (TZ, with its offset in minutes).
     */
    private static Object[] read(ResultSet rs, List<Column> columns) throws SQLException {
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < row.length; i++) {
            Column c = columns.get(i);
            int k = i + 1;
            switch (c.type) {
                case "fixed": row[i] = rs.getBigDecimal(k); break;
                case "real": row[i] = rs.getObject(k) == null ? null : rs.getDouble(k); break;
                case "boolean": row[i] = rs.getObject(k) == null ? null : rs.getBoolean(k); break;
                case "date": LocalDate d = rs.getObject(k, LocalDate.class); row[i] = d == null ? null : d.toEpochDay(); break;
                case "time": LocalTime t = rs.getObject(k, LocalTime.class); row[i] = t == null ? null : t.toNanoOfDay(); break;
                case "timestamp_ntz":
                    LocalDateTime ts = rs.getObject(k, LocalDateTime.class);
                    row[i] = ts == null ? null : new long[] {ts.toEpochSecond(ZoneOffset.UTC), ts.getNano()};
                    break;
                case "timestamp_tz":
                    OffsetDateTime tz = rs.getObject(k, OffsetDateTime.class);
                    row[i] = tz == null ? null : new long[] {tz.toEpochSecond(), tz.getNano(), tz.getOffset().getTotalSeconds() / 60};
                    break;
                case "binary": byte[] b = rs.getBytes(k); row[i] = b == null ? null : java.util.HexFormat.of().formatHex(b).toUpperCase(); break;
                default: row[i] = rs.getString(k);
            }
        }
        return row;
    }

    /** A value as the JSON result writes it. */
    private static String text(Column c, Object v) {
        if (v == null) return null;
        switch (c.type) {
            case "fixed": return ((BigDecimal) v).toPlainString();
            case "boolean": return (Boolean) v ? "1" : "0";
            case "time": return seconds((Long) v / 1000000000L, (Long) v % 1000000000L);
            case "timestamp_ntz": return seconds(((long[]) v)[0], ((long[]) v)[1]);
            case "timestamp_tz": return seconds(((long[]) v)[0], ((long[]) v)[1]) + " " + (((long[]) v)[2] + 1440);
            default: return v.toString();
        }
    }

    private static String seconds(long seconds, long nanos) {
        return BigDecimal.valueOf(seconds).add(BigDecimal.valueOf(nanos, 9)).setScale(9).toPlainString();
    }

    /** The rowtype and rows of a result: inline, and past chunkRows rows in chunks. */
    private ObjectNode result(ObjectNode data, String queryId, List<Column> columns, List<Object[]> rows, boolean arrow, int statementType) throws Exception {
        rowtype(data, columns);
        data.put("statementTypeId", statementType);
        data.put("queryResultFormat", arrow ? "arrow" : "json");
        int inline = Math.min(rows.size(), this.chunkRows);
        if (arrow) {
            data.put("rowsetBase64", Base64.getEncoder().encodeToString(arrow(columns, rows.subList(0, inline))));
        } else {
            ArrayNode rowset = data.putArray("rowset");
            for (Object[] row : rows.subList(0, inline)) rowset.add(jsonRow(columns, row));
        }
        if (inline < rows.size()) {
            String qrmk = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII));
            ArrayNode list = data.putArray("chunks");
            for (int from = inline, n = 0; from < rows.size(); from += this.chunkRows, n++) {
                List<Object[]> part = rows.subList(from, Math.min(rows.size(), from + this.chunkRows));
                byte[] plain;
                if (arrow) {
                    plain = arrow(columns, part);
                } else {
                    StringBuilder text = new StringBuilder();
                    for (Object[] row : part) text.append(text.length() == 0 ? "" : ",").append(jsonRow(columns, row));
                    plain = text.toString().getBytes(StandardCharsets.UTF_8);
                }
                byte[] packed = gzip(plain);
                String name = queryId + "/" + n;
                this.chunks.put(name, packed);
                this.chunkKeys.put(name, qrmk);
                list.addObject().put("url", this.service.getUrl() + "chunks/" + name).put("rowCount", part.size())
                    .put("uncompressedSize", plain.length).put("compressedSize", packed.length);
            }
            data.putObject("chunkHeaders").put("x-amz-server-side-encryption-customer-algorithm", "AES256")
                .put("x-amz-server-side-encryption-customer-key", qrmk);
            data.put("qrmk", qrmk);
        }
        data.put("total", rows.size());
        return data;
    }

    private static void rowtype(ObjectNode data, List<Column> columns) {
        ArrayNode rowtype = data.putArray("rowtype");
        for (Column c : columns) {
            rowtype.addObject().put("name", c.name).put("database", c.database).put("schema", c.schema).put("table", c.table)
                .put("type", c.type).put("precision", c.precision).put("scale", c.scale).put("length", c.length)
                .put("byteLength", c.length == 0 ? 0 : c.length * 4).put("nullable", c.nullable);
        }
    }

    private static ArrayNode jsonRow(List<Column> columns, Object[] row) {
        ArrayNode a = RestStandIn.JSON.createArrayNode();
        for (int i = 0; i < row.length; i++) a.add(text(columns.get(i), row[i]));
        return a;
    }

    /** The affected-row count of a DML statement, or the status of another. */
    private ObjectNode updated(ObjectNode data, String sql, long count) throws Exception {
        String verb = sql.trim().split("\\s+")[0].toUpperCase();
        Map<String, Integer> types = Map.of("INSERT", 0x3100, "UPDATE", 0x3200, "DELETE", 0x3300, "MERGE", 0x3400);
        if (!types.containsKey(verb)) return status(data, 0x6000, "Statement executed successfully.");
        Column c = new Column();
        c.name = "number of rows " + verb.toLowerCase() + (verb.endsWith("E") ? "d" : "ed");
        c.type = "fixed";
        c.precision = 19;
        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(new Object[] {BigDecimal.valueOf(count)});
        return result(data, data.path("queryId").asText(), List.of(c), rows, false, types.get(verb));
    }

    /** The rows of a MERGE's target table, or -1 for another statement. */
    private static long targetRows(Connection c, String sql) throws SQLException {
        Matcher m = Pattern.compile("(?is)\\s*MERGE\\s+INTO\\s+((?:\"[^\"]*\"|[\\w$.])+).*").matcher(sql);
        if (!m.matches()) return -1;
        try (java.sql.Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + m.group(1))) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * A MERGE's counts as the service gives them: rows inserted and updated, and deleted when it
     * has a DELETE clause. The database gives one total, split by how the target's row count moved.
     */
    private ObjectNode merged(ObjectNode data, String sql, long count, long growth) throws Exception {
        boolean delete = sql.matches("(?is).*\\bTHEN\\s+DELETE\\b.*");
        long inserted = Math.max(growth, 0), deleted = Math.max(-growth, 0);
        List<Column> columns = new ArrayList<Column>();
        for (String name : delete ? new String[] {"inserted", "updated", "deleted"} : new String[] {"inserted", "updated"}) {
            Column c = new Column();
            c.name = "number of rows " + name;
            c.type = "fixed";
            c.precision = 19;
            columns.add(c);
        }
        Object[] row = {BigDecimal.valueOf(inserted), BigDecimal.valueOf(count - inserted - deleted), BigDecimal.valueOf(deleted)};
        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(java.util.Arrays.copyOf(row, columns.size()));
        return result(data, data.path("queryId").asText(), columns, rows, false, 0x3400);
    }

    private ObjectNode status(ObjectNode data, int statementType, String message) throws Exception {
        Column c = new Column();
        c.name = "status";
        c.type = "text";
        c.length = message.length();
        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(new Object[] {message});
        return result(data, data.path("queryId").asText(), List.of(c), rows, false, statementType);
    }

    private ObjectNode showParameters(ObjectNode data, Map<String, String> params, String like) throws Exception {
        List<Column> columns = new ArrayList<Column>();
        for (String name : new String[] {"key", "value", "default", "level", "description", "type"}) {
            Column c = new Column();
            c.name = name;
            c.type = "text";
            c.length = 16777216;
            columns.add(c);
        }
        Pattern pattern = Pattern.compile(like.replace("_", ".").replace("%", ".*"), Pattern.CASE_INSENSITIVE);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (pattern.matcher(e.getKey()).matches()) rows.add(new Object[] {e.getKey().toUpperCase(), e.getValue(), "", "SESSION", "", "STRING"});
        }
        return result(data, data.path("queryId").asText(), columns, rows, false, 0x1000);
    }

    /** The rowtype of a statement not run, and the types of its parameters. */
    private ObjectNode describe(ObjectNode data, PreparedStatement ps) throws Exception {
        ResultSetMetaData md = ps.getMetaData();
        rowtype(data, md == null ? new ArrayList<Column>() : columns(md));
        data.putArray("rowset");
        data.put("queryResultFormat", "json");
        ArrayNode binds = data.putArray("metaDataOfBinds");
        ParameterMetaData pm = ps.getParameterMetaData();
        for (int i = 1; i <= pm.getParameterCount(); i++) {
            int t = pm.getParameterType(i);
            String type = t == Types.INTEGER || t == Types.BIGINT || t == Types.DECIMAL || t == Types.NUMERIC ? "FIXED"
                : t == Types.DOUBLE || t == Types.REAL ? "REAL" : t == Types.DATE ? "DATE" : t == Types.TIMESTAMP ? "TIMESTAMP_NTZ" : "TEXT";
            binds.addObject().put("name", String.valueOf(i)).put("type", type).put("precision", pm.getPrecision(i)).put("scale", pm.getScale(i));
        }
        return data;
    }

    /** Rows as an Arrow IPC stream: the schema with the service's metadata on each column, then one batch. */
    private static byte[] arrow(List<Column> columns, List<Object[]> rows) throws Exception {
        List<Field> fields = new ArrayList<Field>();
        for (Column c : columns) fields.add(field(c));
        try (VectorSchemaRoot root = VectorSchemaRoot.create(new Schema(fields), ALLOCATOR)) {
            root.allocateNew();
            for (int i = 0; i < columns.size(); i++) {
                FieldVector v = root.getVector(i);
                for (int r = 0; r < rows.size(); r++) {
                    Object x = rows.get(r)[i];
                    if (x != null) set(v, r, columns.get(i), x);
                }
                v.setValueCount(rows.size());
            }
            root.setRowCount(rows.size());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ArrowStreamWriter writer = new ArrowStreamWriter(root, null, out)) {
                writer.start();
                writer.writeBatch();
                writer.end();
            }
            return out.toByteArray();
        }
    }

    private static Field field(Column c) {
        Map<String, String> meta = new HashMap<String, String>();
        meta.put("logicalType", c.type.toUpperCase());
        meta.put("precision", String.valueOf(c.precision));
        meta.put("scale", String.valueOf(c.scale));
        meta.put("charLength", String.valueOf(c.length));
        ArrowType type;
        List<Field> children = null;
        switch (c.type) {
            case "fixed": type = c.precision <= 18 ? new ArrowType.Int(64, true) : new ArrowType.Decimal(c.precision, c.scale, 128); break;
            case "real": type = new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE); break;
            case "boolean": type = ArrowType.Bool.INSTANCE; break;
            case "date": type = new ArrowType.Date(DateUnit.DAY); break;
            case "time": case "timestamp_ntz": type = new ArrowType.Int(64, true); break;
            case "timestamp_tz":
                type = ArrowType.Struct.INSTANCE;
                children = List.of(Field.nullable("epoch", new ArrowType.Int(64, true)), Field.nullable("fraction", new ArrowType.Int(32, true)),
                    Field.nullable("timezone", new ArrowType.Int(32, true)));
                break;
            default: type = ArrowType.Utf8.INSTANCE;
        }
        return new Field(c.name, new FieldType(c.nullable, type, null, meta), children);
    }

    private static void set(FieldVector v, int r, Column c, Object x) {
        switch (c.type) {
            case "fixed":
                if (v instanceof DecimalVector) ((DecimalVector) v).setSafe(r, ((BigDecimal) x).setScale(c.scale));
                else ((BigIntVector) v).setSafe(r, ((BigDecimal) x).setScale(c.scale).unscaledValue().longValueExact());
                break;
            case "real": ((Float8Vector) v).setSafe(r, (Double) x); break;
            case "boolean": ((BitVector) v).setSafe(r, (Boolean) x ? 1 : 0); break;
            case "date": ((DateDayVector) v).setSafe(r, (int) (long) (Long) x); break;
            case "time": ((BigIntVector) v).setSafe(r, (Long) x); break;
            case "timestamp_ntz": ((BigIntVector) v).setSafe(r, ((long[]) x)[0] * 1000000000L + ((long[]) x)[1]); break;
            case "timestamp_tz":
                StructVector s = (StructVector) v;
                ((BigIntVector) s.getChild("epoch")).setSafe(r, ((long[]) x)[0]);
                ((IntVector) s.getChild("fraction")).setSafe(r, (int) ((long[]) x)[1]);
                ((IntVector) s.getChild("timezone")).setSafe(r, (int) ((long[]) x)[2] + 1440);
                s.setIndexDefined(r);
                break;
            default: ((VarCharVector) v).setSafe(r, x.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(data);
        }
        return out.toByteArray();
    }

    /** The service's code for an H2 error: missing object 002003, syntax 001003, canceled 000604. */
    private static String errorCode(SQLException e) {
        switch (e.getErrorCode()) {
            case 42102: case 42104: return "002003";
            case 42122: return "000904";
            case 42000: case 42001: return "001003";
            case 57014: return "000604";
            default: return "100000";
        }
    }

    private static String errorMessage(SQLException e) {
        String m = e.getMessage();
        int cut = m.indexOf("; SQL statement:");
        m = cut < 0 ? m : m.substring(0, cut);
        if (e.getErrorCode() == 57014) return "SQL execution canceled";
        return e.getErrorCode() >= 42000 && e.getErrorCode() < 43000 ? "SQL compilation error:\n" + m : m;
    }
}
