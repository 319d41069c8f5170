/*
 * Opens a session from a connection string and releases it again. It answers ODBC connection calls
 * by reading connection properties, engine state or a small map of stored attributes, and writes
 * text results through the converter. The arrow field is the open flag: open refuses to run while
 * it is set, and disconnect clears it. Calls that need the engine throw through open() when it is
 * null. The handle joins its environment's list when constructed and leaves it only in finish,
 * which refuses while the connection is open.
 */
package SolnoFen;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ODBC connection handle: connects the way the console does (a Connection2 from the connection
 * string's name=value pairs, an EngineConnection wrapped in ArrowConnection, then the log-in),
 * holds its statements and descriptors and serves the connection attributes, SQLGetInfo and
 * SQLEndTran. String lengths are in bytes of UTF-16, negative for zero-terminated.
 */
public class ConnHandle extends Handle
{
    private final EnvHandle env;
    /**
     * Statements and descriptors allocated on this connection; disconnect walks the statements in
     * this list.
     */
    private final List<Handle> children = new ArrayList<Handle>();
    /** SQL_ATTR_ACCESS_MODE 101, SQL_ATTR_LOGIN_TIMEOUT 103, SQL_ATTR_CONNECTION_TIMEOUT 113. */
    private final Map<Integer, Integer> attributes = new HashMap<Integer, Integer>(Map.of(101, 0, 103, 0, 113, 0));
    /**
     * Set by open together with arrow and manager; disconnect clears connection and arrow.
     */
    private Connection2 connection;
    private ArrowConnection arrow;
    private SessionManager manager;

    public ConnHandle(EnvHandle env) {
        super(env);
        this.env = env;
        // Registration happens on construction; the only removal is in finish.
        env.connections.add(this);
    }

    ArrowConnection getArrow() { return this.arrow; }

    /** Runs the connection's statements, renewing its session (SnowflakeSessionManager over the ArrowConnection). */
    SessionManager getSessionManager() { return this.manager; }

    public StmtHandle allocStmt() {
        StmtHandle stmt = new StmtHandle(this);
        this.children.add(stmt);
        return stmt;
    }

    public Descriptor allocDescriptor() {
        Descriptor d = new Descriptor(this);
        this.children.add(d);
        return d;
    }

    public void releaseDescriptor(Descriptor descriptor) {
        this.children.remove(descriptor);
    }

    void releaseStmt(StmtHandle stmt) {
        this.children.remove(stmt);
    }

    /** SQLConnect: source is the data source's settings (name=value;...), user and password are added. */
    public int connect(Object source, ByteBuffer server, short serverLength, ByteBuffer user, short userLength, ByteBuffer password, int passwordLength, int option) {
        trace(9999, "SQLConnect", "server: {0}", new Object[]{server});
        clearDiagnostics();
        // The user and password are appended after the data source's own settings, each quoted by
        // quote().
        return open((source == null ? "" : source + ";") + "user=" + quote(text(user, userLength)) + ";password=" + quote(text(password, passwordLength)));
    }

    /** SQLDriverConnect: connects with the string and returns it as the completed connection string. */
    public int bindParameter(ByteBuffer in, short inLength, ByteBuffer out, short outLength, ByteBuffer outLengthPtr, short completion, int driver) {
        trace(9999, "SQLDriverConnect", "completion: {0}", new Object[]{completion});
        clearDiagnostics();
        String settings = text(in, inLength);
        int rc = open(settings);
        // On failure the output buffer is left untouched.
        if (rc != 0) return rc;
        // The completed connection string is the input text written back unchanged.
        return toReturnCode(converter.writeString(settings, out, outLength, outLengthPtr, "short", 2, driver));
    }

    /** SQLBrowseConnect: not offered; the connection string names every setting. */
    public int bindParameter(ByteBuffer in, short inLength, ByteBuffer out, short outLength, ByteBuffer outLengthPtr, int driver) {
        clearDiagnostics();
        return toReturnCode(ErrorCodes.NOT_IMPLEMENTED.toErrorCode("SQLBrowseConnect is not supported."));
    }

    private static String quote(String value) {
        // Doubling inner quotes keeps the value whole: it's becomes 'it''s', and null becomes ''.
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    private int open(String settings) {
        // A second connect on an open handle fails with SQLSTATE 08002 rather than replacing the
        // session.
        if (this.arrow != null) return toReturnCode(new Diagnostic("08002", 0, "Connection name in use", -1));
        try {
            JsonNode properties = new ChunkRow();
            ConnStringParser parser = new ConnStringParser(settings);
            for (KeyValuePair kvp = parser.next(); kvp != null; kvp = parser.next()) properties.setString(kvp.key, kvp.value);
            Connection2 session = new Connection2(properties);
            ArrowConnection arrow = new ArrowConnection(session, new EngineConnection(session));
            // The session is initialized before any field is assigned, so a failure here leaves
            // the handle unconnected and connect can be tried again.
            arrow.initializeSession();
            this.connection = session;
            this.arrow = arrow;
            this.manager = new SnowflakeSessionManager(session, arrow, new SessionCache());
            return 0;
        } catch (Exception e) {
            // Any failure, whether in parsing, construction or log-in, is reported as
            // CONNECTION_FAILED with the exception's display text.
            return toReturnCode(ErrorCodes.CONNECTION_FAILED.toErrorCode(StringUtils.toDisplayString(e)));
        }
    }

    /** SQLDisconnect: closes the statements' cursors and the session. */
    public int disconnect() throws Exception {
        clearDiagnostics();
        if (this.arrow == null) return toReturnCode(new Diagnostic("08003", 0, "Connection not open", -1));
        // A copy of the list is iterated, so any change to children while the statements are
        // handled cannot disturb the loop.
        for (Handle h : new ArrayList<Handle>(this.children)) if (h instanceof StmtHandle) ((StmtHandle) h).setOption(0);
        this.arrow.close();
        // Clearing arrow lets finish succeed and lets a later connect open a new session.
        this.arrow = null;
        this.connection = null;
        return 0;
    }

    /** SQLEndTran: 0 commits, 1 rolls back. */
    public int setAttribute(short completionType) {
        clearDiagnostics();
        try {
            if (this.arrow == null) return toReturnCode(new Diagnostic("08003", 0, "Connection not open", -1));
            // Only 0 commits; any other completion type rolls back.
            if (completionType == 0) this.arrow.commit(); else this.arrow.rollback();
            return 0;
        } catch (Exception e) {
            return toReturnCode(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.toDisplayString(e)));
        }
    }

    /**
     * SQLGetInfo: data source (2), server (13), database (16), user (47) from the connection,
     * default isolation (26) from the engine, identifier quote (29) and catalog separator (41).
     */
    public int getConnData(int infoType, ByteBuffer value, int bufferLength, ByteBuffer stringLength, int driver) throws Exception {
        clearDiagnostics();
        String text;
        switch (infoType) {
            // Missing properties, or no connection at all, come back as empty text through
            // property().
            case 2: text = property("dsn"); break;
            case 13: text = property("url"); break;
            case 16: text = property("database"); break;
            case 47: text = property("user"); break;
            case 29: text = "\""; break;
            case 41: text = "."; break;
            case 26:
                // The isolation level is written as an integer at offset 0, and bufferLength and
                // stringLength are not used.
                BufferUtil.write(open().getIsolationLevel(), value, 0);
                return 0;
            default:
                return toReturnCode(ErrorCodes.INVALID_INFO_TYPE.toErrorCode("Invalid information type " + infoType));
        }
        return toReturnCode(converter.writeString(text, value, (short) bufferLength, stringLength, "short", 2, driver));
    }

    private String property(String name) {
        String value = this.connection == null ? null : this.connection.getProperty(name);
        return value == null ? "" : value;
    }

    private ArrowConnection open() throws CoreException {
        // This throws instead of returning a diagnostic, so callers that reach it propagate the
        // exception.
        if (this.arrow == null) throw new CoreException("CoreException", "The connection is not open.");
        return this.arrow;
    }

    /** SQLGetConnectAttr: autocommit (102) and isolation (108) from the engine, current catalog (109), and the stored ones. */
    public int setField(int attribute, ByteBuffer value, short bufferLength, ByteBuffer stringLength, int driver) throws Exception {
        clearDiagnostics();
        switch (attribute) {
            case 102: BufferUtil.write(open().getAutoCommit() ? 1 : 0, value, 0); return 0;
            case 108: BufferUtil.write(open().getIsolationLevel(), value, 0); return 0;
            case 109: return toReturnCode(converter.writeString(property("database"), value, bufferLength, stringLength, "int", 2, driver));
        }
        // The only attributes accepted here are those seeded in the map (101, 103, 113), each
        // starting at 0.
        Integer v = this.attributes.get(attribute);
        if (v == null) return toReturnCode(ErrorCodes.INVALID_ATTRIBUTE.toErrorCode("Invalid attribute " + attribute));
        BufferUtil.write((int) v, value, 0);
        return 0;
    }

    /** SQLSetConnectAttr: autocommit (102) on the engine, or a stored one; integers come as the pointer. */
    public int exec(int attribute, ByteBuffer value, int length, int driver) throws Exception {
        clearDiagnostics();
        switch (attribute) {
            // The integer is read from the buffer, and any nonzero value turns autocommit on.
            case 102: open().setAutoCommit(BufferUtil.readInt(value, this.nativeAccess) != 0); return 0;
        }
        // Unknown attributes are rejected rather than added, so the map keeps only its seeded
        // keys.
        if (!this.attributes.containsKey(attribute)) return toReturnCode(ErrorCodes.INVALID_ATTRIBUTE.toErrorCode("Invalid attribute " + attribute));
        this.attributes.put(attribute, BufferUtil.readInt(value, this.nativeAccess));
        return 0;
    }

    /** SQLNativeSql: the text the engine sends for the statement (parsed, rewritten and written as StatementExecutor runs it). */
    public int setPairs(ByteBuffer in, int inLength, ByteBuffer out, int outLength, ByteBuffer outLengthPtr, int driver) throws Exception {
        clearDiagnostics();
        Statement statement;
        try {
            statement = Statement.fromSql(text(in, inLength));
        } catch (Exception e) {
            return toReturnCode(ErrorCodes.SYNTAX_ERROR.toErrorCode(StringUtils.toDisplayString(e)));
        }
        // The statement is created only to read its SQL text and is not executed. The cast relies
        // on createStatement returning a StatementExecutor.
        String sql = ((StatementExecutor) open().createStatement(new QueryRequest(statement, 0))).getSqlText();
        if (sql == null) return toReturnCode(ErrorCodes.GENERAL_ERROR.toErrorCode("Unknown statement."));
        // outLength is capped at Short.MAX_VALUE before the short cast, so a large buffer length
        // does not wrap to a negative value.
        return toReturnCode(converter.writeString(sql, out, (short) Math.min(outLength, Short.MAX_VALUE), outLengthPtr, "int", 2, driver));
    }

    @Override
    public int finish() {
        // Disconnect must run first; otherwise the handle stays in the environment's list.
        if (this.arrow != null) return toReturnCode(ErrorCodes.SEQUENCE_ERROR.toErrorCode("The connection is still open."));
        this.env.connections.remove(this);
        return super.finish();
    }
}
