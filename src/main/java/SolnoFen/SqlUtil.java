/*
 * Builds, sends and decodes the JSON-over-HTTP requests behind query execution, and converts
 * values between driver types and the server's wire forms. A query flows from executeQuery to the
 * sync or async path, then through buildRequestParams and buildJsonBody into a POST that is
 * gzip-compressed unless HTTP test mode is on. The response goes through parseErrorResponse and a
 * polling loop on fetchAsyncResult, and finally through parseRowTypes and a result reader chosen
 * by the result format. The connection properties _currentAsyncQueryId and _currentAsyncQueryText
 * are shared state: they record a submitted query so that a later call with the same text and
 * AttemptRecoveryAsyncQuery set resumes polling it instead of resubmitting. Static state is the
 * sequence counter, shared by every connection in the JVM, and a default time zone that
 * formatDateTime caches on first use.
 */
package SolnoFen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Types;
import java.text.MessageFormat;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class SqlUtil {
    /**
     * Shared by every thread and connection, so outside test mode sequence ids run 1, 2, 3 across
     * the whole JVM rather than per connection.
     */
    private static AtomicLong sequenceCounter = new AtomicLong(0);
    /**
     * Filled lazily with TimeZone.getDefault() on the first date or time conversion and kept
     * afterwards, so formatDateTime does not see a later change to the JVM default zone.
     */
    private static TimeZone cachedTimeZone = null;
    /**
     * Replacement text that maskPassword writes over each match of passwordPattern before a
     * request body is logged.
     */
    protected static String passwordMask = "\"PASSWORD\": \"******\"";
    /**
     * Matches a quoted PASSWORD key, optional spaces, a colon, optional spaces and a quoted value.
     * The lookahead requires a comma or closing brace after the closing quote without consuming
     * it, so the JSON around the match stays intact.
     */
    protected static String passwordPattern = "\"{1}PASSWORD\"{1}\\s*:{1}\\s*\"{1}.+\"{1}(?=\\s*[,}])";
    public static final String INTERNAL_TYPE_KEY = "sf_internaltype";
    public static final String BINDING_TYPE_KEY = "sf_bindingtype";
    public static final String AUTO_INCREMENT_KEY = "sf_autoincrement";
    public static final String NUMERIC_PRECISION_KEY = "sf_numeric_precision";
    public static final String NUMERIC_SCALE_KEY = "sf_numeric_scale";
    /**
     * 86,400,000 milliseconds; formatDateTime reduces wall-clock milliseconds modulo this to get
     * the time of day.
     */
    protected static final long MILLIS_PER_DAY = 24 * 3600 * 1000L;
    /**
     * One tick is a ten-thousandth of a millisecond, that is 100 ns, which is why tick differences
     * are multiplied by 100 to give nanoseconds.
     */
    protected static final long TICKS_PER_MILLI = 10000;
    protected static final long NANOS_PER_MILLI = 1000000;
    protected static final long NANOS_PER_SECOND = 1000000000;
    /**
     * Subtracted from a DateTimeValue tick count to rebase it before formatDateTime converts it to
     * nanoseconds.
     */
    protected static final long EPOCH_TICKS = 621355968000000000L;
    public static final int MAX_BUFFER_BYTES = 16777216;
    public static final int MIN_BUFFER_BYTES = 8388608;
    /**
     * These six codes make parseErrorResponse return SessionExpiredException instead of a plain
     * SQL error.
     */
    private static final int SESSION_ERROR_CODE_1 = 390110;
    private static final int SESSION_ERROR_CODE_2 = 390111;
    private static final int SESSION_ERROR_CODE_3 = 390112;
    private static final int SESSION_ERROR_CODE_4 = 390113;
    private static final int SESSION_ERROR_CODE_5 = 390114;
    private static final int SESSION_ERROR_CODE_6 = 390115;
    /**
     * parseErrorResponse maps this code to InvalidSessionTokenException.
     */
    private static final int SESSION_TOKEN_INVALID_CODE = 390104;
    /**
     * When ignoreNotFound is set, as abortQuery sets it, parseErrorResponse turns this code into
     * null, so aborting a query the server no longer reports is not an error.
     */
    private static final int ASYNC_QUERY_NOT_FOUND_CODE = 605;
    public static final int CLIENT_ERROR_CODE = 2043;

    /**
     * Serializes a flat list of alternating keys and values into one JSON object, and recurses for
     * values that are themselves lists. An odd size is rejected up front because the last key
     * would have no value. Lists and Booleans are written bare, JsonNullValue as null and
     * JsonRawValue verbatim. Anything else, numbers included, becomes a quoted string after
     * escapeControlChars. Example: [a, true, n, 5] gives {"a":true,"n":"5"}. An empty list gives
     * {}.
     */
    public static String buildJsonBody(List values) throws CoreException {
        if (values.size() % 2 != 0) {
            throw new CoreException("CoreException", "Invalid input data.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (int i = 0; i < values.size(); ++i) {
            // The cast requires every even position to hold a String; a key of any other type
            // fails with ClassCastException.
            String key = (String) values.get(i);
            // The pre-increment moves i onto the value, so together with the loop's own ++i each
            // pass consumes exactly one key/value pair.
            Object value = values.get(++i);
            if (value instanceof List) {
                sb.append("\"").append(key).append("\"").append(":").append(buildJsonBody((List) value));
            } else if (value instanceof Boolean) {
                boolean boolValue = (Boolean) value;
                sb.append("\"").append(key).append("\"").append(":").append(boolValue ? "true" : "false");
            } else if (value instanceof JsonNullValue) {
                sb.append("\"").append(key).append("\"").append(":").append("null");
            } else if (value instanceof JsonRawValue) {
                sb.append("\"").append(key).append("\"").append(":").append(((JsonRawValue) value).getValue());
            } else {
                sb.append("\"").append(key).append("\"")
                        .append(":")
                        .append("\"")
                        .append(value == null ? "null" : escapeControlChars(value.toString()))
                        .append("\"");
            }
            // i now indexes the value just written; if no key follows it, the loop ends without
            // writing a trailing comma.
            if (i + 1 >= values.size()) {
                break;
            }
            sb.append(",");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convenience overload without describe-only mode; it still honors the useasyncquery switch.
     */
    public static ResultSource executeQuery(String sql, Connection2 connection, ArrayList positionalBindings, ArrayList namedBindings, String type) throws Exception {
        return executeQuery(sql, connection, positionalBindings, namedBindings, type, false, (String) null);
    }

    public static ResultSource executeQuery(String sql, Connection2 connection, ArrayList positionalBindings, ArrayList namedBindings, String type, boolean describeOnly, String _describedJobId) throws Exception {
        // The useasyncquery flag, default false, picks the path. executeAsyncQuery submits with
        // asyncExec set and polls until a completion code arrives. executeSyncQuery posts a normal
        // request and polls only while the response still offers a result URL.
        return connection.getBoolean("useasyncquery", false) ? executeAsyncQuery(sql, connection, positionalBindings, namedBindings, type, describeOnly, _describedJobId) : executeSyncQuery(sql, connection, positionalBindings, namedBindings, type, describeOnly, _describedJobId);
    }

    /**
     * Always takes the synchronous path with no bindings and no statement type, whatever
     * useasyncquery says; getSessionParameter uses it.
     */
    public static ResultSource executeQuery(String sql, Connection2 connection) throws Exception {
        return executeSyncQuery(sql, connection, (ArrayList) null, (ArrayList) null, (String) null);
    }

    public static ResultSource executeSyncQuery(String sql, Connection2 connection, ArrayList positionalBindings, ArrayList namedBindings, String type) throws Exception {
        return executeSyncQuery(sql, connection, positionalBindings, namedBindings, type, false, (String) null);
    }

    /**
     * Posts the query, then keeps fetching its result for as long as the response offers
     * data.getResultUrl, sleeping asyncqueryinterval milliseconds between fetches. When
     * AttemptRecoveryAsyncQuery is on and the stored query text equals sql, it skips the post and
     * polls the stored query id instead. A timeout aborts the query and throws. Otherwise the
     * final body is parsed into a result reader.
     */
    public static ResultSource executeSyncQuery(String sql, Connection2 connection, ArrayList positionalBindings, ArrayList namedBindings, String type, boolean describeOnly, String _describedJobId) throws Exception {
        StringBuilder url = new StringBuilder();
        String baseUrl = connection.getString("url");
        // Ensures one trailing slash so the relative path appended later forms a valid URL; an
        // empty url property would fail on charAt.
        if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
            baseUrl = baseUrl + "/";
        }

        // asyncquerytimeout is in seconds, and its default of 0 means no deadline; for example 30
        // gives timeoutMS 30000 and timeoutAt equal to the start time plus 30000.
        // asyncqueryinterval is already in milliseconds.
        int timeoutMS = connection.getInt("asyncquerytimeout", 0) * 1000;
        int checkIntervalMS = connection.getInt("asyncqueryinterval", 3000);
        long timeoutAt = 0L;
        long startTimeMS = System.currentTimeMillis();
        if (timeoutMS > 0) {
            timeoutAt = startTimeMS + (long) timeoutMS;
        }

        String body = null;
        JsonPathReader reader = new JsonPathReader();
        boolean isTimeout = false;
        // A fresh id per call; it is sent as requestId and later handed to JsonChunkResultSet.
        String _requestId = UUID.randomUUID().toString();
        String oldQueryId = connection.getString("_currentAsyncQueryId");
        String oldQuery = connection.getString("_currentAsyncQueryText");
        String queryId;
        // Recovery needs all three conditions: the flag, a stored query id, and stored text
        // identical to this sql. Any mismatch falls through to a new submission.
        if (connection.getBoolean("AttemptRecoveryAsyncQuery", false) && !StringUtils.isNullOrEmpty(oldQueryId) && sql.equals(oldQuery)) {
            // The deadline is checked before each sleep. So every poll waits one full interval
            // first, and a deadline that passes during a sleep is noticed only after the next
            // fetch.
            do {
                if (timeoutAt > 0L && System.currentTimeMillis() > timeoutAt) {
                    isTimeout = true;
                    break;
                }

                Thread.sleep(checkIntervalMS);
                // fetchAsyncResult throws on any server error in the body, so the loop only sees
                // successful responses.
                body = fetchAsyncResult(oldQueryId, connection);
            } while (!isAsyncQueryDone(oldQueryId, body));

            queryId = oldQueryId;
        } else {
            // The relative path relies on the trailing slash ensured above.
            url.append(baseUrl).append("queries/v1/query-request").append("?");
            url.append("requestId=").append(_requestId);
            // Synchronous submission with asyncExec false; the SQL text and the type go through
            // quoteString before being placed in the JSON body.
            String requestBody = buildJsonBody(buildRequestParams(false, StringUtils.quoteString(sql, false), positionalBindings, namedBindings, StringUtils.quoteString(type, false), describeOnly, _describedJobId, isHttpTestMode(connection)));
            body = postSnowflakeRequest(url.toString(), requestBody, connection);

            try {
                // Each pass throws the server's error if the body carries one. Otherwise it reads
                // queryId only while data.getResultUrl is present; an empty id means the rows are
                // in this body and the loop ends.
                while (true) {
                    Exception parsedError = parseErrorResponse(body);
                    if (parsedError != null) {
                        // Server errors are thrown from the first body and from every polled body
                        // alike.
                        throw parsedError;
                    }

                    // The reader is reset before every load because the same instance is reused
                    // for each polled body.
                    reader.reset();
                    reader.setOption("StringProcessingOptions=3");
                    reader.load(body);
                    reader.setLenient(true);
                    reader.init();
                    queryId = getResultQueryId(reader);
                    if (StringUtils.isNullOrEmpty(queryId)) {
                        break;
                    }

                    // Stores the running query so a later call with the same SQL and recovery
                    // enabled can resume polling it if this call fails or times out.
                    connection.setProperty("_currentAsyncQueryId", queryId);
                    connection.setProperty("_currentAsyncQueryText", sql);
                    // The deadline is checked only after the id is stored, so a timed-out query
                    // can still be recovered or aborted by its id.
                    if (timeoutAt > 0L && System.currentTimeMillis() > timeoutAt) {
                        isTimeout = true;
                        break;
                    }

                    Thread.sleep(checkIntervalMS);
                    body = fetchAsyncResult(queryId, connection);
                }
            } catch (InterruptedQueryException ex) {
                throw ex;
            }
        }

        // Clears the stored recovery state only when sql equals the text stored before this call.
        // A query submitted fresh here with different text leaves its own id and text stored.
        if (!StringUtils.isNullOrEmpty(oldQuery) && sql.equals(oldQuery)) {
            connection.setProperty("_currentAsyncQueryId", "");
            connection.setProperty("_currentAsyncQueryText", "");
        }

        // On timeout the server is asked to abort the query by its id before the expiry error is
        // thrown.
        if (isTimeout) {
            abortQuery(queryId, sql, connection);
            throw new SnowflakeSQLException(StringUtils.formatMessage("The asynchronous query '{0}' has expired. You can increase the timeout by setting the AsyncQueryTimeout connection property to a higher value.", new String[]{sql}));
        }

        // The final body is reloaded from scratch, since the recovery branch never loaded the
        // reader and the loop may have left it on an earlier response.
        reader.reset();
        reader.setOption("StringProcessingOptions=3");
        reader.load(body);
        reader.setLenient(true);
        reader.init();
        // The _persist_jdbc_treat_decimal_as_int flag, default false, changes how scale-0 numbers
        // map in getJdbcType and is passed on to the result reader too.
        boolean treatDecimalAsInt = connection.getBoolean("_persist_jdbc_treat_decimal_as_int", false);
        ColumnDef[] columns = parseRowTypes(reader, treatDecimalAsInt);
        reader.seek("$.data.queryResultFormat");
        String resultFormat = reader.getString();
        reader.seek("$.data.queryId");
        String resultId = reader.getString();
        // queryResultFormat chooses the reader. json gives JsonChunkResultSet, arrow gives
        // ChunkedResultReader over the decoded first rowset, and any other value throws.
        if (StringUtils.equalsIgnoreCase(resultFormat, "json")) {
            // MaxThreads, default 5, is passed to the reader that is built here.
            int maxThreads = connection.getInt("MaxThreads", 5);
            return new JsonChunkResultSet(_requestId, reader, columns, treatDecimalAsInt, resultId, maxThreads, connection);
        } else if (!StringUtils.equalsIgnoreCase(resultFormat, "arrow")) {
            throw new CoreException("CoreException", "Unknown result format");
        } else {
            reader.seek("$.data.rowsetBase64");
            // Arrow results arrive as base64 text in data.rowsetBase64 and are decoded before the
            // reader receives them.
            byte[] base64Data = StringUtils.decodeBase64(reader.getString());
            int maxThreads = connection.getInt("MaxThreads", 5);
            logReadingResults(connection, resultId);
            return new ChunkedResultReader(resultId, _requestId, maxThreads, base64Data, columns, reader, connection, treatDecimalAsInt);
        }
    }

    /**
     * Submits with asyncExec set through postWithRetry, which returns only the query id, then
     * polls /queries/<id>/result until isAsyncQueryDone reports a zero or null code. It shares the
     * recovery, timeout and result-format handling of executeSyncQuery. Here, though, an empty id
     * from the submission is an error, and the result reader is keyed by the query id instead of a
     * request id.
     */
    public static ResultSource executeAsyncQuery(String sql, Connection2 connection, ArrayList positionalBindings, ArrayList namedBindings, String type, boolean describeOnly, String _describedJobId) throws Exception {
        String body = null;
        String baseUrl = connection.getString("url");
        if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
            baseUrl = baseUrl + "/";
        }

        int timeoutMS = connection.getInt("asyncquerytimeout", 0) * 1000;
        int checkIntervalMS = connection.getInt("asyncqueryinterval", 3000);
        long timeoutAt = 0L;
        long startTimeMS = System.currentTimeMillis();
        if (timeoutMS > 0) {
            timeoutAt = startTimeMS + (long) timeoutMS;
        }

        boolean isTimeout = false;
        String queryId = "";
        String oldQueryId = connection.getString("_currentAsyncQueryId");
        String oldQuery = connection.getString("_currentAsyncQueryText");
        // Same recovery condition as the synchronous path; the stored id is adopted before
        // polling, so a timeout aborts that query.
        if (connection.getBoolean("AttemptRecoveryAsyncQuery", false) && !StringUtils.isNullOrEmpty(oldQueryId) && sql.equals(oldQuery)) {
            queryId = oldQueryId;

            do {
                if (timeoutAt > 0L && System.currentTimeMillis() > timeoutAt) {
                    isTimeout = true;
                    break;
                }

                Thread.sleep(checkIntervalMS);
                body = fetchAsyncResult(queryId, connection);
            } while (!isAsyncQueryDone(queryId, body));
        } else {
            // postWithRetry appends queries/v1/query-request itself, so only the slash-terminated
            // base is passed.
            String fullUrl = baseUrl;
            String requestBody = buildJsonBody(buildRequestParams(true, StringUtils.quoteString(sql, false), positionalBindings, namedBindings, StringUtils.quoteString(type, false), describeOnly, _describedJobId, isHttpTestMode(connection)));
            // Returns the query id from the response, or from the monitoring lookup when a retried
            // submission had already reached the server.
            queryId = postWithRetry(fullUrl, requestBody, connection);
            if (!StringUtils.isNullOrEmpty(queryId)) {
                // Recorded before polling starts, so recovery stays possible even if polling ends
                // in an exception or a timeout.
                connection.setProperty("_currentAsyncQueryId", queryId);
                connection.setProperty("_currentAsyncQueryText", sql);

                try {
                    do {
                        if (timeoutAt > 0L && System.currentTimeMillis() > timeoutAt) {
                            isTimeout = true;
                            break;
                        }

                        Thread.sleep(checkIntervalMS);
                        body = fetchAsyncResult(queryId, connection);
                    } while (!isAsyncQueryDone(queryId, body));
                } catch (InterruptedQueryException ex) {
                    throw ex;
                }

            } else {
                // Without an id there is nothing to poll, so the submission is reported as failed.
                throw new SnowflakeSQLException(StringUtils.formatMessage("The asynchronous query '{0}' execute failed.", new String[]{sql}));
            }
        }

        // Same clearing rule as the synchronous path.
        if (!StringUtils.isNullOrEmpty(oldQuery) && sql.equals(oldQuery)) {
            connection.setProperty("_currentAsyncQueryId", "");
            connection.setProperty("_currentAsyncQueryText", "");
        }

        if (isTimeout) {
            abortQuery(queryId, sql, connection);
            throw new SnowflakeSQLException(StringUtils.formatMessage("The asynchronous query '{0}' has expired. You can increase the timeout by setting the AsyncQueryTimeout connection property to a higher value.", new String[]{sql}));
        } else {
            // A new reader is loaded with the last polled body, which holds the rowtype, the
            // format and the rowset.
            JsonPathReader reader = new JsonPathReader();
            reader.reset();
            reader.setOption("StringProcessingOptions=3");
            reader.load(body);
            reader.setLenient(true);
            reader.init();
            boolean treatDecimalAsInt = connection.getBoolean("_persist_jdbc_treat_decimal_as_int", false);
            ColumnDef[] columns = parseRowTypes(reader, treatDecimalAsInt);
            reader.seek("$.data.queryResultFormat");
            String resultFormat = reader.getString();
            reader.seek("$.data.queryId");
            String resultId = reader.getString();
            if (StringUtils.equalsIgnoreCase(resultFormat, "json")) {
                int maxThreads = connection.getInt("MaxThreads", 5);
                // The json reader gets the query id here, where the synchronous path passes its
                // request id.
                return new JsonChunkResultSet(queryId, reader, columns, treatDecimalAsInt, resultId, maxThreads, connection);
            } else if (!StringUtils.equalsIgnoreCase(resultFormat, "arrow")) {
                throw new CoreException("CoreException", "Unknown result format");
            } else {
                reader.seek("$.data.rowsetBase64");
                byte[] base64Data = StringUtils.decodeBase64(reader.getString());
                int maxThreads = connection.getInt("MaxThreads", 5);
                logReadingResults(connection, resultId);
                return new ChunkedResultReader(resultId, queryId, maxThreads, base64Data, columns, reader, connection, treatDecimalAsInt);
            }
        }
    }

    /**
     * Posts the SQL once, with no bindings and asyncExec false, and returns data.queryId from the
     * response without waiting for rows; a server error in the body is thrown.
     */
    public static String submitAsyncQueryId(String sql, Connection2 connection) throws Exception {
        StringBuilder url = new StringBuilder();
        String baseUrl = connection.getString("url");
        if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
            baseUrl = baseUrl + "/";
        }

        String _requestId = UUID.randomUUID().toString();
        url.append(baseUrl).append("queries/v1/query-request").append("?");
        url.append("requestId=").append(_requestId);
        // The three-argument buildRequestParams is used, so the shared sequence counter advances
        // unless HTTP test mode is on.
        String requestBody = buildJsonBody(buildRequestParams(StringUtils.quoteString(sql, false), (ArrayList) null, isHttpTestMode(connection)));
        JsonPathReader reader = new JsonPathReader();
        String body = postSnowflakeRequest(url.toString(), requestBody, connection);
        Exception parsedError = parseErrorResponse(body);
        if (parsedError != null) {
            throw parsedError;
        }

        reader.setOption("StringProcessingOptions=3");
        reader.load(body);
        reader.setLenient(true);
        reader.init();
        reader.seek("$.data.queryId");
        return reader.getString();
    }

    /**
     * Joins the connection url and the path with exactly one slash and adds a fresh requestId. For
     * example, base B/ with path queries/7/result, or with /queries/7/result, both yield
     * B/queries/7/result?requestId=<uuid>. path must be non-empty, because charAt(0) would throw
     * on an empty one.
     */
    public static String buildRequestUrl(Connection2 connection, String path) {
        StringBuilder url = new StringBuilder();
        url.append(connection.getString("url"));
        if (url.charAt(url.length() - 1) == '/') {
            url.deleteCharAt(url.length() - 1);
        }
        String requestId = UUID.randomUUID().toString();
        if (path.charAt(0) != '/') {
            url.append("/").append(path).append("?").append("requestId=").append(requestId);
        } else {
            url.append(path).append("?").append("requestId=").append(requestId);
        }
        return url.toString();
    }

    /**
     * Logs at level 3, and only when the connection has a logger.
     */
    private static void logReadingResults(Connection2 connection, String queryId) {
        Log logger = connection.getLogger();
        if (logger != null) {
            logger.log(3, "", "Reading results for query: " + queryId);
        }
    }

    /**
     * Shortest overload: no parameters, no bind stage, synchronous execution.
     */
    public static ArrayList buildRequestParams(String sql, ArrayList bindings, boolean fixedSequenceId) {
        return buildRequestParams(sql, bindings, null, null, fixedSequenceId);
    }

    public static ArrayList buildRequestParams(String sql, ArrayList bindings, ArrayList parameters, String bindStage, boolean fixedSequenceId) {
        return buildRequestParams(false, sql, bindings, parameters, bindStage, fixedSequenceId);
    }

    public static ArrayList buildRequestParams(boolean asyncExec, String sql, ArrayList bindings, ArrayList parameters, String bindStage, boolean fixedSequenceId) {
        return buildRequestParams(asyncExec, sql, bindings, parameters, bindStage, false, null, fixedSequenceId);
    }

    /**
     * Produces the key/value list that buildJsonBody turns into the request object. Keys come in
     * this order: bindStage (only when given), bindings, parameters, describedJobId, describeOnly,
     * sqlText, sequenceId, asyncExec. bindings and parameters must themselves be flat key/value
     * lists so they serialize as nested objects. describeOnly is sent as the text True or False,
     * while asyncExec is a bare boolean.
     */
    public static ArrayList buildRequestParams(boolean asyncExec, String sql, ArrayList bindings, ArrayList parameters, String bindStage, boolean describeOnly,
            String describedJobId, boolean fixedSequenceId) {
        ArrayList params = new ArrayList<>();
        // The caller's parameters list is changed in place. query_timeout 0 is appended, and
        // NEW_SQL_FORMAT too when there is a bind stage, so reusing one list across calls appends
        // these pairs again.
        if (parameters == null) {
            parameters = new ArrayList<>();
        }
        parameters.add("query_timeout");
        parameters.add("0");
        if (!StringUtils.isNullOrEmpty(bindStage)) {
            parameters.add("NEW_SQL_FORMAT");
            parameters.add("True");
            params.add("bindStage");
            params.add(bindStage);
        }
        params.add("bindings");
        // A missing bindings list is not omitted; JsonNullValue makes it JSON null.
        if (bindings == null) {
            params.add(new JsonNullValue());
        } else {
            params.add(bindings);
        }
        params.add("parameters");
        params.add(parameters);
        params.add("describedJobId");
        if (StringUtils.isNullOrEmpty(describedJobId)) {
            params.add(new JsonNullValue());
        } else {
            params.add(describedJobId);
        }
        params.add("describeOnly");
        params.add(describeOnly ? "True" : "False");
        params.add("sqlText");
        params.add(sql);
        params.add("sequenceId");
        // In HTTP test mode callers pass true and every request carries 1; otherwise the static
        // counter gives each request the next value.
        if (fixedSequenceId) {
            params.add(Integer.valueOf(1));
        } else {
            params.add(Long.valueOf(sequenceCounter.incrementAndGet()));
        }
        params.add("asyncExec");
        params.add(Boolean.valueOf(asyncExec));
        return params;
    }

    /**
     * GET with the default content type.
     */
    public static String sendGetRequest(String url, Connection2 connection) throws Exception {
        return sendGetRequest(url, "application/snowflake", connection);
    }

    /**
     * Builds a GET that accepts JSON and carries the given content type unless that is null or
     * empty. The stored session token, when present, replaces Basic authorization. The request is
     * sent through sendWithRetry with no body.
     */
    public static String sendGetRequest(String url, String contentType, Connection2 connection) throws Exception {
        JsonNode config = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(config, connection);
        logRequest("", connection);
        boolean testMode = isHttpTestMode(connection);
        HttpRequestContext request = new HttpRequestContext(config);
        request.setUrl(url);
        request.setAccept("application/json");
        // When a session token is stored, it replaces this value below.
        request.setAuthorization("Basic");
        request.setKeepAlive(true);
        // The gzip content-encoding header is left off in HTTP test mode, where bodies are sent
        // uncompressed.
        if (!testMode) {
            request.addHeader("Content-encoding", "gzip");
        }
        // _persist_sessiontoken is read on every request, so a token stored later on the
        // connection is used by the next request.
        String token = connection.getString("_persist_sessiontoken");
        if (!StringUtils.isNullOrEmpty(token)) {
            request.setAuthorization("Snowflake Token=\"" + token + "\"");
        }
        if (!StringUtils.isNullOrEmpty(contentType)) {
            request.setContentType(contentType);
        }
        return sendWithRetry("GET", request, null, connection);
    }

    /**
     * POST with the default content type, retried by sendWithRetry.
     */
    public static String postSnowflakeRequest(String url, String body, Connection2 connection) throws Exception {
        return postRequest(url, body, "application/snowflake", connection);
    }

    /**
     * Submits a query body and returns its query id, retrying while keeping one request_guid
     * across all attempts. Each attempt gets a new requestId. Before a resend, the monitoring
     * endpoint is asked whether the previous requestId already ran under that guid; if it did,
     * that id is returned without sending again.
     */
    public static String postWithRetry(String baseUrl, String body, Connection2 connection) throws Exception {
        String response = null;
        String queryId = null;
        Exception error = null;
        // A server-supplied delay may replace retryInterval during a retry, and it then stays in
        // force for later attempts.
        int retryInterval = RetrySettings.getRetryInterval(connection);
        int maxRetries = RetrySettings.getMaxRetries(connection);
        boolean testMode = isHttpTestMode(connection);
        JsonNode config = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(config, connection);
        HttpRequestContext request = new HttpRequestContext(config);
        request.setAccept("application/json");
        request.setAuthorization("Basic");
        request.setContentType("application/snowflake");
        request.setKeepAlive(true);
        // Enables masking for the credential field names listed in configureSensitiveFields.
        configureSensitiveFields(request);
        if (!testMode) {
            request.addHeader("Content-encoding", "gzip");
        }
        String token = connection.getString("_persist_sessiontoken");
        if (!StringUtils.isNullOrEmpty(token)) {
            request.setAuthorization("Snowflake Token=\"" + token + "\"");
        }
        String requestId = null;
        // Fixed for the whole loop; findQueryIdByRequestGuid searches by this key.
        String requestGuid = UUID.randomUUID().toString();
        int attempt = 0;
        while (true) {
            // A retried submission may already have reached the server; look it up by its guid first.
            if (requestId != null && !StringUtils.isNullOrEmpty(queryId = findQueryIdByRequestGuid(requestGuid, requestId, connection))) {
                // response is cleared so that the id found by the lookup is returned as is instead
                // of being read from a response.
                response = null;
                break;
            }
            // A new requestId per attempt lets the lookup match exactly the attempt that was sent
            // last.
            requestId = UUID.randomUUID().toString();
            StringBuilder url = new StringBuilder();
            url.append(baseUrl).append("queries/v1/query-request").append("?");
            url.append("requestId=").append(requestId).append("&").append("request_guid=").append(requestGuid);
            request.setUrl(url.toString());
            try {
                // attempt counts sends starting at 1, and the catch compares it with maxRetries.
                attempt++;
                // The body is rebuilt for every attempt: raw bytes in HTTP test mode, gzip bytes
                // otherwise.
                HttpRequestBuilder httpRequest = new HttpRequestBuilder(request);
                if (testMode) {
                    httpRequest.setBody(StringUtils.getBytes(body));
                } else {
                    httpRequest.setBody(gzip(body));
                }
                response = httpRequest.post();
                error = null;
            } catch (CoreException ex) {
                RetryableException retryable = null;
                if (ex instanceof RetryableException) {
                    retryable = (RetryableException) ex;
                } else if (StringUtils.hasCause(ex, RetryableException.class)) {
                    for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
                        if (cause instanceof RetryableException) {
                            retryable = (RetryableException) cause;
                            break;
                        }
                    }
                }
                if (retryable == null) {
                    throw ex;
                }
                // Only a RetryableException, thrown directly or found in the cause chain, is
                // retried. Any other CoreException is rethrown at once, and non-CoreExceptions are
                // never retried. With maxRetries = 3 the request is sent at most 4 times.
                if (attempt <= maxRetries) {
                    if (retryable.getRetryAfter() > 0) {
                        retryInterval = retryable.getRetryAfter();
                    }
                    if (connection.getLogger() != null) {
                        connection.getLogger().log(1, "Snowflake ",
                                MessageFormat.format("Retrying the request attempt number [{0}] after finding error: {1}",
                                Integer.valueOf(attempt), StringUtils.getErrorMessage(retryable)));
                    }
                    // If the sleep is interrupted, the interrupt status is restored and retrying
                    // stops.
                    try {
                        Thread.sleep(retryInterval);
                        continue;
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        throw interrupted;
                    }
                }
                // Retries are exhausted, so the retryable exception itself, not any wrapper, is
                // kept and thrown after the loop.
                error = retryable;
            } catch (Exception ex) {
                error = ex;
            }
            // Reached on success or on a final failure; only the continue above loops again.
            break;
        }
        if (error != null) {
            throw error;
        }
        if (response != null) {
            // A response without data.queryId yields null, which executeAsyncQuery reports as a
            // failed execution.
            queryId = extractQueryId(response);
        }
        return queryId;
    }

    /**
     * Generic POST: logs the masked body and sets the same headers as sendGetRequest plus
     * sensitive-field masking. The raw body goes to sendWithRetry, which compresses it per
     * attempt.
     */
    public static String postRequest(String url, String body, String contentType, Connection2 connection) throws Exception {
        JsonNode config = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(config, connection);
        logRequest(body, connection);
        boolean testMode = isHttpTestMode(connection);
        HttpRequestContext request = new HttpRequestContext(config);
        request.setUrl(url);
        request.setAccept("application/json");
        request.setAuthorization("Basic");
        request.setContentType(contentType);
        request.setKeepAlive(true);
        configureSensitiveFields(request);
        if (!testMode) {
            request.addHeader("Content-encoding", "gzip");
        }
        String token = connection.getString("_persist_sessiontoken");
        if (!StringUtils.isNullOrEmpty(token)) {
            request.setAuthorization("Snowflake Token=\"" + token + "\"");
        }
        return sendWithRetry("POST", request, body, connection);
    }

    /**
     * Posts once, with no retry, using an explicit token instead of the stored session token. On a
     * CoreException the last HTTP response is parsed, and a server error found there is thrown in
     * place of the transport exception.
     */
    public static String postWithToken(String url, String body, String contentType, String token, Connection2 connection) throws Exception {
        JsonNode config = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(config, connection);
        logRequest(body, connection);
        boolean testMode = isHttpTestMode(connection);
        HttpRequestContext request = new HttpRequestContext(config);
        request.setUrl(url);
        request.setAccept("application/json");
        request.setAuthorization("Basic");
        request.setContentType(contentType);
        request.setKeepAlive(true);
        if (!testMode) {
            request.addHeader("Content-encoding", "gzip");
        }
        if (!StringUtils.isNullOrEmpty(token)) {
            request.setAuthorization("Snowflake Token=\"" + token + "\"");
        }
        configureSensitiveFields(request);
        HttpRequestBuilder httpRequest = new HttpRequestBuilder(request);
        try {
            if (testMode) {
                httpRequest.setBody(StringUtils.getBytes(body));
            } else {
                httpRequest.setBody(gzip(body));
            }
            return httpRequest.post();
        } catch (CoreException ex) {
            Exception parsedError = parseErrorResponse(httpRequest.getLastResponse());
            if (parsedError != null) {
                throw parsedError;
            }
            throw ex;
        }
    }

    /**
     * Turns a response body into an exception without throwing it; null means success. A body
     * without json/success is treated as malformed and throws at once. When success is false, the
     * numeric code decides. The six session codes give SessionExpiredException and 390104 gives
     * InvalidSessionTokenException. 605 gives null or a plain error, depending on ignoreNotFound.
     * Any other code gives a SQL exception that carries it; for example, code 1003 becomes an
     * exception with code 1003 and the message.
     */
    public static Exception parseErrorResponse(String body, boolean ignoreNotFound) throws Exception {
        JsonPathReader reader = new JsonPathReader();
        reader.setOption("StringProcessingOptions=3");
        reader.load(body);
        reader.setLenient(true);
        reader.init();
        String successPath = "/json/success";
        if (!reader.hasPath(successPath)) {
            throw new SnowflakeSQLException("Invalid response");
        }
        reader.seek(successPath);
        Exception error = null;
        // A success value that toBoolean cannot read falls back to false, so such a body is
        // handled as an error.
        if (!StringUtils.toBoolean(reader.getString(), false)) {
            reader.seek("/json/code");
            String code = reader.getString();
            reader.seek("/json/message");
            String message = reader.getString();
            // With these defaults, a missing or non-numeric code parses to 0 here, matches none of
            // the known codes and reaches the generic branch, where it is parsed again with -1 as
            // the default.
            int errorCode = StringUtils.parseInt(code, 0);
            if (errorCode != SESSION_ERROR_CODE_1 && errorCode != SESSION_ERROR_CODE_2 && errorCode != SESSION_ERROR_CODE_3
                    && errorCode != SESSION_ERROR_CODE_4 && errorCode != SESSION_ERROR_CODE_5 && errorCode != SESSION_ERROR_CODE_6) {
                if (errorCode == SESSION_TOKEN_INVALID_CODE) {
                    error = new InvalidSessionTokenException(code, message);
                } else if (errorCode == ASYNC_QUERY_NOT_FOUND_CODE) {
                    error = ignoreNotFound ? null : new SnowflakeSQLException(message);
                } else {
                    error = new SnowflakeSQLException(StringUtils.parseInt(code, -1), message);
                }
            } else {
                error = new SessionExpiredException(code, message);
            }
        }
        return error;
    }

    public static Exception parseErrorResponse(String body) throws Exception {
        return parseErrorResponse(body, false);
    }

    /**
     * Reports completion from a polled body: done only when $.code exists and is either the text
     * null or parses to 0. A body without $.code counts as still running, so the caller polls
     * again.
     */
    public static boolean isAsyncQueryDone(String queryId, String body) throws Exception {
        JsonPathReader reader = new JsonPathReader();
        reader.setOption("StringProcessingOptions=3");
        reader.load(body);
        reader.setLenient(true);
        reader.init();
        boolean done = false;
        if (reader.hasPath("$.code")) {
            reader.seek("$.code");
            String code = reader.getString();
            if (StringUtils.equalsIgnoreCase(code, "null") || StringUtils.parseInt(code, 0) == 0) {
                done = true;
            }
        }
        return done;
    }

    /**
     * The synchronous loop treats the presence of data.getResultUrl as still running. Only then is
     * data.queryId returned; null tells the caller that this body already holds the result.
     */
    public static String getResultQueryId(JsonPathReader reader) throws Exception {
        if (reader.hasPath("$.data.getResultUrl")) {
            reader.seek("$.data.queryId");
            return reader.getString();
        }
        return null;
    }

    /**
     * Returns null when the body has no data.queryId.
     */
    public static String extractQueryId(String body) throws Exception {
        JsonPathReader reader = new JsonPathReader();
        reader.setOption("StringProcessingOptions=3");
        reader.load(body);
        reader.setLenient(true);
        reader.init();
        String queryIdPath = "$.data.queryId";
        if (reader.hasPath(queryIdPath)) {
            reader.seek(queryIdPath);
            return reader.getString();
        }
        return null;
    }

    /**
     * Posts an abort request that names the query by its id and its SQL text. A not-found answer
     * with code 605 is ignored, so aborting a query the server no longer reports succeeds quietly.
     * Other server errors are thrown, and success is logged at level 2.
     */
    public static void abortQuery(String queryId, String sql, Connection2 connection) throws Exception {
        RequestHeaderConfigurer.configure(HttpClientFactory.create(), connection);
        StringBuilder url = new StringBuilder();
        String baseUrl = connection.getString("url");
        if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
            baseUrl = baseUrl + "/";
        }
        url.append(baseUrl).append("queries/v1/abort-request").append("?");
        url.append("requestId=").append(UUID.randomUUID().toString());
        ArrayList params = new ArrayList<>();
        params.add("sqlText");
        params.add(StringUtils.quoteString(sql, false));
        params.add("requestId");
        params.add(queryId);
        Exception error = parseErrorResponse(postSnowflakeRequest(url.toString(), buildJsonBody(params), connection), true);
        if (error != null) {
            throw error;
        }
        if (connection.getLogger() != null) {
            connection.getLogger().log(2, "Connection",
                    StringUtils.formatMessage("[Connection: {0}] Query '{1}' has canceled.", new String[]{connection.getConnectionId(), sql}));
        }
    }

    /**
     * Reads data.rowtype into one ColumnDef per entry, in order. The column, database, schema and
     * table names have doubled quotes collapsed. ByteLength, Scale, Precision, Nullable and Length
     * are set only when present and not the text null, so absent values keep RowTypeInfo's
     * defaults.
     */
    public static ColumnDef[] parseRowTypes(JsonPathReader reader, boolean treatDecimalAsInt) throws Exception {
        reader.seek("/json/data/rowtype/");
        int count = reader.getChildCount();
        List columns = new ArrayList<>();
        String pathFormat = "$.data.rowtype[{0}].{1}";
        for (int i = 0; i < count; i++) {
            RowTypeInfo info = new RowTypeInfo();
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Name"}));
            info.name = collapseDoubledQuotes(reader.getString());
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Database"}));
            info.database = collapseDoubledQuotes(reader.getString());
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Schema"}));
            info.schema = collapseDoubledQuotes(reader.getString());
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Table"}));
            info.table = collapseDoubledQuotes(reader.getString());
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Collation"}));
            info.collation = reader.getString();
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "ByteLength"}));
            String byteLength = reader.getString();
            if (!StringUtils.isNullOrEmpty(byteLength) && !StringUtils.equalsIgnoreCase(byteLength, "null")) {
                info.byteLength = StringUtils.parseInt(byteLength, 0);
            }
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Scale"}));
            String scale = reader.getString();
            if (!StringUtils.isNullOrEmpty(scale) && !StringUtils.equalsIgnoreCase(scale, "null")) {
                info.scale = StringUtils.parseInt(scale, 0);
            }
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Precision"}));
            String precision = reader.getString();
            if (!StringUtils.isNullOrEmpty(precision) && !StringUtils.equalsIgnoreCase(precision, "null")) {
                info.precision = StringUtils.parseInt(precision, 0);
            }
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Type"}));
            info.type = reader.getString();
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Nullable"}));
            String nullable = reader.getString();
            if (!StringUtils.isNullOrEmpty(nullable) && !StringUtils.equalsIgnoreCase(nullable, "null")) {
                info.nullable = StringUtils.toBoolean(nullable, true);
            }
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "Length"}));
            String length = reader.getString();
            if (!StringUtils.isNullOrEmpty(length) && !StringUtils.equalsIgnoreCase(length, "null")) {
                info.length = StringUtils.parseInt(length, 0);
            }
            // The column index and the decimal flag shape the final definition, including its JDBC
            // type.
            columns.add(info.toColumnDef(i, treatDecimalAsInt));
        }
        return (ColumnDef[]) columns.toArray(new ColumnDef[count]);
    }

    /**
     * Returns an empty list when the body has no data.chunks. Each chunk records its url, rowCount
     * and both sizes, with parseInt's default of 0 for a missing or non-numeric field; size
     * mirrors the uncompressed size.
     */
    public static List<ChunkInfo> parseChunks(JsonPathReader reader) throws Exception {
        if (!reader.hasPath("/json/data/chunks")) {
            return new ArrayList<>();
        }
        reader.seek("/json/data/chunks");
        int count = reader.getChildCount();
        List<ChunkInfo> chunks = new ArrayList<>();
        String pathFormat = "$.data.chunks[{0}].{1}";
        for (int i = 0; i < count; i++) {
            ChunkInfo chunk = new ChunkInfo(i);
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "url"}));
            chunk.url = reader.getString();
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "rowCount"}));
            chunk.rowCount = StringUtils.parseInt(reader.getString(), 0);
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "compressedSize"}));
            chunk.compressedSize = StringUtils.parseInt(reader.getString(), 0);
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "uncompressedSize"}));
            chunk.uncompressedSize = StringUtils.parseInt(reader.getString(), 0);
            chunk.size = chunk.uncompressedSize;
            chunk.index = i;
            chunks.add(chunk);
        }
        return chunks;
    }

    /**
     * Collects data.chunkHeaders as name/value pairs, or returns an empty table when the body has
     * none. A repeated name keeps the last value.
     */
    public static Hashtable<String, String> parseChunkHeaders(JsonPathReader reader) throws Exception {
        if (!reader.hasPath("/json/data/chunkHeaders")) {
            return new Hashtable<>();
        }
        reader.seek("/json/data/chunkHeaders");
        int count = reader.getChildCount();
        Hashtable<String, String> headers = new Hashtable<>();
        for (int i = 0; i < count; i++) {
            // The reader is moved back to the headers object before each getChildName, since the
            // previous pass left it on a child value.
            reader.seek("/json/data/chunkHeaders");
            String name = reader.getChildName(i);
            reader.seek("/json/data/chunkHeaders/" + name);
            headers.put(name, reader.getString());
        }
        return headers;
    }

    // Maps a Snowflake type name to a java.sql.Types value.
    public static int getJdbcType(String typeName, int precision, int scale, boolean treatDecimalAsInt) {
        // The normalized name is tested in this order: the number family, INT or INTEGER, BIGINT,
        // SMALLINT, the float family, text, char, binary, varbinary, boolean, date, time and the
        // timestamp family. Anything unmatched stays VARCHAR, as do OBJECT, VARIANT and ARRAY.
        String baseType = StringUtils.normalizeTypeName(typeName);
        int jdbcType = Types.VARCHAR;
        if (!StringUtils.matchesTypeName(baseType, "NUMBER") && !StringUtils.matchesTypeName(baseType, "NUMERIC")
                && !StringUtils.matchesTypeName(baseType, "DECIMAL") && !StringUtils.equalsIgnoreCase(baseType, "FIXED")) {
            if (!StringUtils.matchesTypeName(baseType, "INT") && !StringUtils.matchesTypeName(baseType, "INTEGER")) {
                if (StringUtils.matchesTypeName(baseType, "BIGINT")) {
                    jdbcType = Types.BIGINT;
                } else if (StringUtils.matchesTypeName(baseType, "SMALLINT")) {
                    jdbcType = Types.SMALLINT;
                } else if (!StringUtils.startsWith(baseType, "FLOAT", true) && !StringUtils.startsWith(baseType, "DOUBLE", true)
                        && !StringUtils.equalsIgnoreCase(baseType, "REAL")) {
                    if (!StringUtils.matchesTypeName(baseType, "VARCHAR") && !StringUtils.matchesTypeName(baseType, "STRING")
                            && !StringUtils.matchesTypeName(baseType, "TEXT")) {
                        if (!StringUtils.matchesTypeName(baseType, "CHAR") && !StringUtils.matchesTypeName(baseType, "CHARACTER")) {
                            if (StringUtils.matchesTypeName(baseType, "BINARY")) {
                                jdbcType = Types.BINARY;
                            } else if (StringUtils.matchesTypeName(baseType, "VARBINARY")) {
                                jdbcType = Types.VARBINARY;
                            } else if (StringUtils.matchesTypeName(baseType, "BOOLEAN")) {
                                jdbcType = Types.BOOLEAN;
                            } else if (StringUtils.matchesTypeName(baseType, "DATE")) {
                                jdbcType = Types.DATE;
                            } else if (StringUtils.matchesTypeName(baseType, "TIME")) {
                                jdbcType = Types.TIME;
                            } else if (!StringUtils.matchesTypeName(baseType, "TIMESTAMP") && !StringUtils.matchesTypeName(baseType, "DATETIME")
                                    && !StringUtils.matchesTypeName(baseType, "TIMESTAMP_TZ")
                                    && !StringUtils.matchesTypeName(baseType, "TIMESTAMP_LTZ")
                                    && !StringUtils.matchesTypeName(baseType, "TIMESTAMP_NTZ")) {
                                if (StringUtils.matchesTypeName(baseType, "OBJECT") || StringUtils.matchesTypeName(baseType, "VARIANT")
                                        || StringUtils.matchesTypeName(baseType, "ARRAY")) {
                                    jdbcType = Types.VARCHAR;
                                }
                            } else {
                                jdbcType = Types.TIMESTAMP;
                            }
                        } else {
                            jdbcType = Types.VARCHAR;
                        }
                    } else {
                        jdbcType = Types.VARCHAR;
                    }
                } else {
                    jdbcType = Types.DOUBLE;
                }
            } else {
                jdbcType = Types.INTEGER;
            }
        } else if (scale == 0 && treatDecimalAsInt) {
            // With scale 0 and treatDecimalAsInt, the precision picks the smallest integer type.
            // For example, NUMBER(9,0) gives INTEGER, NUMBER(10,0) gives BIGINT and NUMBER(38,0)
            // stays DECIMAL. A nonzero scale, or the flag turned off, gives DECIMAL.
            if (precision <= 2) {
                jdbcType = Types.TINYINT;
            } else if (precision <= 4) {
                jdbcType = Types.SMALLINT;
            } else if (precision <= 9) {
                jdbcType = Types.INTEGER;
            } else if (precision <= 18) {
                jdbcType = Types.BIGINT;
            } else {
                jdbcType = Types.DECIMAL;
            }
        } else {
            jdbcType = Types.DECIMAL;
        }
        return jdbcType;
    }

    /**
     * Only the plain name timestamp, in any case, is replaced by the configured mapping; every
     * other type name, timestamp_ntz included, passes through unchanged.
     */
    public static String mapTimestampType(String type, String timestampMapping) throws CoreException {
        if (StringUtils.equalsIgnoreCase(type, "timestamp")) {
            return timestampMapping;
        }
        return type;
    }

    /**
     * Maps a java.sql.Types value to the server type name used for bindings. All integer and
     * decimal kinds map to FIXED, FLOAT and DOUBLE to REAL, and VARCHAR and any unlisted type to
     * TEXT. TIMESTAMP takes timestampType, except that TIMESTAMP_TZ is sent as TEXT.
     */
    public static String getSnowflakeTypeName(int jdbcType, String timestampType) throws CoreException {
        String typeName;
        switch (jdbcType) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
                typeName = "FIXED";
                break;
            case Types.VARBINARY:
            case Types.BINARY:
                typeName = "BINARY";
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                typeName = "REAL";
                break;
            case Types.VARCHAR:
                typeName = "TEXT";
                break;
            case Types.BOOLEAN:
                typeName = "BOOLEAN";
                break;
            case Types.DATE:
                typeName = "DATE";
                break;
            case Types.TIME:
                typeName = "TIME";
                break;
            case Types.TIMESTAMP:
                if (StringUtils.equalsIgnoreCase(timestampType, "TIMESTAMP_TZ")) {
                    typeName = "TEXT";
                    break;
                }
                typeName = timestampType;
                break;
            default:
                typeName = "TEXT";
                break;
        }
        return typeName;
    }

    /**
     * Builds ALTER SESSION SET name = value with both parts inserted exactly as given.
     */
    public static String buildAlterSession(String name, String value) {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER SESSION SET ").append(name).append(" = ").append(value);
        return sql.toString();
    }

    /**
     * Runs SHOW PARAMETERS LIKE for one name, doubling single quotes so the name stays inside the
     * literal; for example, it's becomes it''s, and a null name becomes the text null. Column 1 is
     * read as text when isLastChunk reports true, otherwise an empty string is returned. The
     * reader is closed on every path.
     */
    public static String getSessionParameter(String name, Connection2 connection) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("SHOW PARAMETERS LIKE '").append(name == null ? null : name.replace("'", "''")).append("' IN SESSION");
        ResultSource result = executeQuery(sql.toString(), connection);
        try {
            if (result.isLastChunk()) {
                return (String) result.getValue(1, Types.VARCHAR);
            }
            return "";
        } finally {
            result.closeReader();
        }
    }

    /**
     * Renders one bind value as text for a type name, and null gives options.nullValue. Date, time
     * and timestamp names format a DateTimeValue, or a String parsed into one, with the given
     * format. binary gives hex for a byte array or for a stream read to its end. boolean and bool
     * are normalized through parseBoolean with false as the default. Other types use the value's
     * own string form, and values that fit no branch throw CoreException.
     */
    public static String formatBindValue(String type, String format, ColumnValue bindValue, BindOptions options) throws Exception {
        Object value = bindValue.getValue();
        if (value == null) {
            return options.nullValue;
        }
        if (!StringUtils.equalsIgnoreCase(type, "time") && !StringUtils.equalsIgnoreCase(type, "date")
                && !StringUtils.equalsIgnoreCase(type, "timestamp") && !StringUtils.equalsIgnoreCase(type, "timestamp_ltz")
                && !StringUtils.equalsIgnoreCase(type, "timestamp_ntz") && !StringUtils.equalsIgnoreCase(type, "timestamp_tz")) {
            if (StringUtils.equalsIgnoreCase(type, "binary")) {
                if (value instanceof byte[]) {
                    return StringUtils.newString(StringUtils.encodeHex((byte[]) value, false), "ISO8859-1");
                }
                if (value instanceof InputStream) {
                    InputStream stream = (InputStream) value;
                    byte[] buffer = new byte[1024];
                    ByteStreamBuffer bytes = new ByteStreamBuffer();
                    int read;
                    // Reads in 1024-byte blocks until read returns 0 or -1; the stream is not
                    // closed here.
                    while ((read = stream.read(buffer, 0, buffer.length)) > 0) {
                        bytes.append(buffer, 0, read);
                    }
                    return StringUtils.newString(StringUtils.encodeHex(bytes.toByteArray(), false), "ISO8859-1");
                }
                throw new CoreException("CoreException",
                        StringUtils.formatMessage("Couldn't convert '{0}' to type '{1}'", new String[]{value.toString(), type}));
            }
            if (!StringUtils.equalsIgnoreCase(type, "boolean") && !StringUtils.equalsIgnoreCase(type, "bool")) {
                return bindValue.getString();
            }
            return StringUtils.booleanToString(StringUtils.parseBoolean(bindValue.getString(), false));
        }
        if (value instanceof DateTimeValue) {
            return ((DateTimeValue) value).format(format);
        }
        if (value instanceof String) {
            return DateTimeValue.parse((String) value).format(format);
        }
        throw new CoreException("CoreException", StringUtils.formatMessage("Couldn't convert '{0}' to type '{1}'", new String[]{value.toString(), type}));
    }

    /**
     * Like formatBindValueForType, but keyed by a java.sql.Types value, and the result is
     * JSON-escaped. TIME and DATE go through formatDateTime as time and date, and TIMESTAMP goes
     * through the connection's _persist_client_timestamp_mapping. A null bindValue or null value
     * returns null without escaping. A date or time value that is neither a DateTimeValue nor a
     * String throws.
     */
    public static String formatBindValueForJdbcType(int jdbcType, ColumnValue bindValue, Connection2 connection) throws Exception {
        String result = null;
        if (bindValue != null && bindValue.getValue() != null) {
            Object value = bindValue.getValue();
            if (jdbcType != Types.TIME && jdbcType != Types.DATE && jdbcType != Types.TIMESTAMP) {
                if (jdbcType != Types.BINARY && jdbcType != Types.VARBINARY) {
                    if (jdbcType == Types.BOOLEAN) {
                        result = StringUtils.booleanToString(StringUtils.parseBoolean(bindValue.getString(), false));
                    } else {
                        result = bindValue.getString();
                    }
                } else if (value instanceof byte[]) {
                    result = StringUtils.newString(StringUtils.encodeHex((byte[]) value, false), "ISO8859-1");
                } else {
                    if (!(value instanceof InputStream)) {
                        throw new CoreException("CoreException",
                                StringUtils.formatMessage("Couldn't convert '{0}' to type '{1}'", new String[]{value.toString(), jdbcType + ""}));
                    }
                    InputStream stream = (InputStream) value;
                    byte[] buffer = new byte[1024];
                    ByteStreamBuffer bytes = new ByteStreamBuffer();
                    int read;
                    while ((read = stream.read(buffer, 0, buffer.length)) > 0) {
                        bytes.append(buffer, 0, read);
                    }
                    result = StringUtils.newString(StringUtils.encodeHex(bytes.toByteArray(), false), "ISO8859-1");
                }
            } else {
                String type = null;
                if (jdbcType == Types.TIME) {
                    type = "time";
                } else if (jdbcType == Types.DATE) {
                    type = "date";
                } else if (jdbcType == Types.TIMESTAMP) {
                    type = connection.getString("_persist_client_timestamp_mapping");
                }
                if (value instanceof DateTimeValue) {
                    result = formatDateTime((DateTimeValue) value, type);
                } else if (value instanceof String) {
                    value = DateTimeValue.parse((String) value);
                    result = formatDateTime((DateTimeValue) value, type);
                }
                if (StringUtils.isNullOrEmpty(result)) {
                    throw new CoreException("CoreException",
                            StringUtils.formatMessage("Couldn't convert '{0}' to type '{1}'", new String[]{value.toString(), type}));
                }
            }
            // Escaping comes last, so every non-null result can be embedded in the JSON bindings
            // body.
            return escapeJson(result);
        }
        return result;
    }

    /**
     * Gives the text form of one bind value for a type name, JSON-escaped. time, date,
     * timestamp_ltz and timestamp_ntz go through formatDateTime under their own names, and
     * timestamp uses the connection's mapping. timestamp_tz formats a DateTimeValue with
     * _persist_timestamptzformat and keeps a String as given. binary accepts a byte array or a
     * stream as hex. Null input returns null.
     */
    public static String formatBindValueForType(String type, ColumnValue bindValue, Connection2 connection) throws Exception {
        String result = null;
        if (bindValue != null && bindValue.getValue() != null) {
            Object value = bindValue.getValue();
            if (!StringUtils.equalsIgnoreCase(type, "time") && !StringUtils.equalsIgnoreCase(type, "date")
                    && !StringUtils.equalsIgnoreCase(type, "timestamp_ltz") && !StringUtils.equalsIgnoreCase(type, "timestamp_ntz")) {
                if (!StringUtils.equalsIgnoreCase(type, "timestamp")) {
                    if (StringUtils.equalsIgnoreCase(type, "timestamp_tz")) {
                        if (value instanceof DateTimeValue) {
                            String format = connection.getString("_persist_timestamptzformat");
                            result = ((DateTimeValue) value).format(format);
                        } else if (value instanceof String) {
                            result = (String) value;
                        }
                    } else if (StringUtils.equalsIgnoreCase(type, "binary")) {
                        if (value instanceof byte[]) {
                            result = StringUtils.newString(StringUtils.encodeHex((byte[]) value, false), "ISO8859-1");
                        } else if (value instanceof String) {
                            // Typed text is taken as the hex digits of the value.
                            result = (String) value;
                        } else {
                            if (!(value instanceof InputStream)) {
                                throw new CoreException("CoreException",
                                        StringUtils.formatMessage("Couldn't convert '{0}' to type '{1}'", new String[]{value.toString(), type}));
                            }
                            InputStream stream = (InputStream) value;
                            byte[] buffer = new byte[1024];
                            ByteStreamBuffer bytes = new ByteStreamBuffer();
                            int read;
                            while ((read = stream.read(buffer, 0, buffer.length)) > 0) {
                                bytes.append(buffer, 0, read);
                            }
                            result = StringUtils.newString(StringUtils.encodeHex(bytes.toByteArray(), false), "ISO8859-1");
                        }
                    } else if (!StringUtils.equalsIgnoreCase(type, "boolean") && !StringUtils.equalsIgnoreCase(type, "bool")) {
                        result = bindValue.getString();
                    } else {
                        result = StringUtils.booleanToString(StringUtils.parseBoolean(bindValue.getString(), false));
                    }
                } else {
                    // timestamp is formatted by the connection's timestamp mapping, not by its
                    // own name.
                    String mapping = connection.getString("_persist_client_timestamp_mapping");
                    if (value instanceof DateTimeValue) {
                        result = formatDateTime((DateTimeValue) value, mapping);
                    } else if (value instanceof String) {
                        value = DateTimeValue.parse((String) value);
                        result = formatDateTime((DateTimeValue) value, mapping);
                    }
                    if (StringUtils.isNullOrEmpty(result)) {
                        throw new CoreException("CoreException",
                                StringUtils.formatMessage("Couldn't convert '{0}' to type '{1}'", new String[]{value.toString(), mapping}));
                    }
                }
            } else {
                if (value instanceof DateTimeValue) {
                    result = formatDateTime((DateTimeValue) value, type);
                } else if (value instanceof String) {
                    value = DateTimeValue.parse((String) value);
                    result = formatDateTime((DateTimeValue) value, type);
                }
                if (StringUtils.isNullOrEmpty(result)) {
                    throw new CoreException("CoreException",
                            StringUtils.formatMessage("Couldn't convert '{0}' to type '{1}'", new String[]{value.toString(), type}));
                }
            }
            return escapeJson(result);
        }
        return result;
    }

    public static String escapeJson(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char current = '\0';
        for (int i = 0; i < text.length(); i++) {
            // previous remembers the character before this one, so a slash can be checked against
            // a preceding less-than sign.
            char previous = current;
            current = text.charAt(i);
            switch (current) {
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '"':
                case '\\':
                    sb.append('\\').append(current);
                    break;
                case '/':
                    // escape "</" so the value cannot close a script tag
                    if (previous == '<') {
                        sb.append('\\');
                    }
                    sb.append(current);
                    break;
                default:
                    if (current >= ' ' && (current < '\u0080' || current >= '\u00a0') && (current < '\u2000' || current >= '\u2100')) {
                        sb.append(current);
                        break;
                    }
                    String hex = "000" + StringUtils.toHexString(current, 4, false);
                    sb.append("\\u").append(hex.substring(hex.length() - 4));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Doubles each double quote inside the name, so a"b becomes a""b, and then passes the result
     * to Database.DEFAULT.quote.
     */
    public static String quoteIdentifier(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == '"') {
                sb.append("\"");
            }
            sb.append(ch);
        }
        return Database.DEFAULT.quote(sb.toString());
    }

    /**
     * Drops every quote that is directly followed by another quote. So a"" becomes a", and any run
     * of quotes, even three or four, shrinks to one. A null text is not accepted, since length()
     * is called on it.
     */
    public static String collapseDoubledQuotes(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '"' || i + 1 >= text.length() || text.charAt(i + 1) != '"') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Converts a DateTimeValue into numeric text for each type. time becomes nanoseconds since
     * local midnight and date the local wall-clock milliseconds. timestamp_ltz and timestamp_tz
     * become nanoseconds from the rebased UTC ticks. timestamp_ntz becomes nanoseconds from the
     * value's own ticks shifted by the local offset. Any other type name throws.
     */
    public static String formatDateTime(DateTimeValue value, String type) throws CoreException {
        if (StringUtils.equalsIgnoreCase(type, "time")) {
            if (cachedTimeZone == null) {
                cachedTimeZone = TimeZone.getDefault();
            }
            // For example, a local time of 01:00:00.500 is 3,600,500 ms past midnight and yields
            // 3,600,500,000,000 ns. The add-then-modulo step keeps instants before 1970 positive,
            // so -1,000 ms wraps to 86,399,000 ms.
            long millis = value.getTimeMillis();
            long offset = cachedTimeZone.getOffset(millis);
            if (cachedTimeZone.inDaylightTime(new Date(millis))) {
                offset = (long) cachedTimeZone.getRawOffset() + cachedTimeZone.getDSTSavings();
            }
            // nanoseconds since local midnight
            return StringUtils.longToString(((millis + offset) % MILLIS_PER_DAY + MILLIS_PER_DAY) % MILLIS_PER_DAY * NANOS_PER_MILLI);
        }
        if (StringUtils.equalsIgnoreCase(type, "date")) {
            if (cachedTimeZone == null) {
                cachedTimeZone = TimeZone.getDefault();
            }
            // Unlike time, the local milliseconds are not cut back to midnight; the full
            // wall-clock instant is returned, so UTC millis 0 in a zone at UTC+2 with no daylight
            // time gives 7200000.
            long millis = value.getTimeMillis();
            long offset = cachedTimeZone.getOffset(millis);
            if (cachedTimeZone.inDaylightTime(new Date(millis))) {
                offset = (long) cachedTimeZone.getRawOffset() + cachedTimeZone.getDSTSavings();
            }
            return StringUtils.longToString(millis + offset);
        }
        if (StringUtils.equalsIgnoreCase(type, "timestamp_ltz")) {
            if (cachedTimeZone == null) {
                cachedTimeZone = TimeZone.getDefault();
            }
            // The UTC tick count minus EPOCH_TICKS, times 100, gives nanoseconds; this branch adds
            // no zone offset.
            return StringUtils.decimalToString(BigDecimal.valueOf(value.toUniversalTime().getTicks() - EPOCH_TICKS).multiply(BigDecimal.valueOf(100L)));
        }
        if (StringUtils.equalsIgnoreCase(type, "timestamp_ntz")) {
            // Uses the value's own ticks rather than the UTC form and adds the local offset in
            // ticks. For example, UTC+2 adds 7,200,000 ms × 10,000 = 72,000,000,000 ticks before
            // the nanosecond scaling.
            long ticks = value.getTicks() - EPOCH_TICKS;
            if (cachedTimeZone == null) {
                cachedTimeZone = TimeZone.getDefault();
            }
            long offsetTicks;
            if (cachedTimeZone.inDaylightTime(value.toDate())) {
                offsetTicks = ((long) cachedTimeZone.getRawOffset() + cachedTimeZone.getDSTSavings()) * TICKS_PER_MILLI;
            } else {
                offsetTicks = cachedTimeZone.getRawOffset() * TICKS_PER_MILLI;
            }
            return StringUtils.decimalToString(BigDecimal.valueOf(ticks + offsetTicks).multiply(BigDecimal.valueOf(100L)));
        }
        if (StringUtils.equalsIgnoreCase(type, "timestamp_tz")) {
            // Same arithmetic as timestamp_ltz.
            return StringUtils.decimalToString(BigDecimal.valueOf(value.toUniversalTime().getTicks() - EPOCH_TICKS).multiply(BigDecimal.valueOf(100L)));
        }
        throw new CoreException("CoreException", "Unknown data type " + type);
    }

    /**
     * Builds, through SqlSelectBuilder, the query text for one INFORMATION_SCHEMA table of a
     * catalog, under the given alias.
     */
    public static String buildInformationSchemaQuery(String catalog, String table, String alias) throws Exception {
        return new SqlSelectBuilder().build(new TableIdentifier(catalog, "INFORMATION_SCHEMA", table, alias));
    }

    /**
     * Asks the monitoring endpoint which queries carry requestGuid and returns the id of the one
     * whose requestId matches the last attempt. It returns null if none matches, in which case
     * postWithRetry sends again. A body without data.queries throws. With httptestfile set, the
     * first listed query is taken whatever its requestId.
     */
    private static String findQueryIdByRequestGuid(String requestGuid, String requestId, Connection2 connection) throws Exception {
        StringBuilder url = new StringBuilder();
        url.append(connection.getString("url"));
        if (url.charAt(url.length() - 1) == '/') {
            url.deleteCharAt(url.length() - 1);
        }
        url.append("/monitoring/queries").append("?").append("request_guid=").append(requestGuid);
        // A null content type, so sendGetRequest sets none.
        String body = sendGetRequest(url.toString(), (String) null, connection);
        Exception parsedError = parseErrorResponse(body);
        if (parsedError != null) {
            throw parsedError;
        }
        JsonPathReader reader = new JsonPathReader();
        reader.setOption("StringProcessingOptions=3");
        reader.load(body);
        reader.setLenient(true);
        reader.init();
        if (!reader.hasPath("$.data.queries")) {
            throw new SnowflakeSQLException(StringUtils.formatMessage("Failed to get the asynchronous query state. Query ID '{0}'.", new String[]{requestGuid}));
        }
        String queryId = null;
        reader.seek("$.data.queries");
        String pathFormat = "$.data.queries[{0}].{1}";
        int count = reader.getChildCount();
        for (int i = 0; i < count; i++) {
            reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "requestId"}));
            String foundRequestId = reader.getString();
            if (!StringUtils.isNullOrEmpty(connection.getString("httptestfile")) || requestId.equals(foundRequestId)) {
                reader.seek(StringUtils.formatMessage(pathFormat, new String[]{i + "", "id"}));
                queryId = reader.getString();
                break;
            }
        }
        return queryId;
    }

    /**
     * GETs /queries/<id>/result with a fresh requestId and throws any server error in the body, so
     * callers only see successful bodies.
     */
    private static String fetchAsyncResult(String queryId, Connection2 connection) throws Exception {
        StringBuilder path = new StringBuilder();
        path.append("/queries/").append(queryId).append("/result");
        String body = sendGetRequest(buildRequestUrl(connection, path.toString()), connection);
        Exception parsedError = parseErrorResponse(body);
        if (parsedError != null) {
            throw parsedError;
        }
        return body;
    }

    /**
     * Sends a prepared GET or POST, retrying as postWithRetry does but without the guid lookup.
     * The HttpRequestBuilder and its body are recreated on every attempt from the shared request
     * context. A method other than POST or GET sends nothing and returns null.
     */
    private static String sendWithRetry(String method, HttpRequestContext request, String body, Connection2 connection) throws Exception {
        String response = null;
        Object value = null;
        boolean testMode = isHttpTestMode(connection);
        int retryInterval = RetrySettings.getRetryInterval(connection);
        int maxRetries = RetrySettings.getMaxRetries(connection);
        int attempt = 0;
        while (true) {
            HttpRequestBuilder httpRequest = new HttpRequestBuilder(request);
            // Only a POST with a non-empty body gets one; a GET never does.
            if (method.equals("POST") && !StringUtils.isNullOrEmpty(body)) {
                if (testMode) {
                    httpRequest.setBody(StringUtils.getBytes(body));
                } else {
                    httpRequest.setBody(gzip(body));
                }
            }
            Exception error;
            try {
                attempt++;
                if (StringUtils.equalsIgnoreCase(method, "POST")) {
                    response = httpRequest.post();
                } else if (StringUtils.equalsIgnoreCase(method, "GET")) {
                    response = httpRequest.get();
                }
                error = null;
            } catch (CoreException ex) {
                RetryableException retryable = null;
                if (ex instanceof RetryableException) {
                    retryable = (RetryableException) ex;
                } else if (StringUtils.hasCause(ex, RetryableException.class)) {
                    for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
                        if (cause instanceof RetryableException) {
                            retryable = (RetryableException) cause;
                            break;
                        }
                    }
                }
                if (retryable == null) {
                    throw ex;
                }
                // Same retry rules as postWithRetry: only RetryableException is retried, up to
                // maxRetries + 1 sends, and a server delay replaces the interval from then on.
                if (attempt <= maxRetries) {
                    if (retryable.getRetryAfter() > 0) {
                        retryInterval = retryable.getRetryAfter();
                    }
                    if (connection.getLogger() != null) {
                        connection.getLogger().log(1, "Snowflake ",
                                MessageFormat.format("Retrying the request attempt number [{0}] after finding error: {1}",
                                Integer.valueOf(attempt), StringUtils.getErrorMessage(retryable)));
                    }
                    try {
                        Thread.sleep(retryInterval);
                        continue;
                    } catch (InterruptedException interrupted) {
                        // An interrupted sleep restores the interrupt status and stops retrying.
                        Thread.currentThread().interrupt();
                        throw interrupted;
                    }
                }
                // Retries are exhausted, so the retryable exception itself, not its wrapper, is
                // thrown below.
                error = retryable;
            } catch (Exception ex) {
                error = ex;
            }
            if (error != null) {
                throw error;
            }
            return response;
        }
    }

    /**
     * Logs the outgoing body at level 3 only when the connection's log level is at least 3, after
     * maskPassword has replaced any password value.
     */
    private static void logRequest(String body, Connection2 connection) {
        Log logger = connection.getLogger();
        if (logger != null && connection.getLogLevel() >= 3) {
            String masked = maskPassword(body);
            logger.log(3, StringUtils.formatMessage("[Connection: {0}]", new String[]{connection.getConnectionId()}),
                    StringUtils.formatMessage("\t[Request]\n\n{0}", new String[]{masked}));
        }
    }

    // Hides password values before a request body is logged.
    private static String maskPassword(String body) {
        // The pattern is compiled on each call, ignoring case, so password and Password keys are
        // masked as well. For example, "password": "x" becomes "PASSWORD": "******".
        return Pattern.compile(passwordPattern, Pattern.CASE_INSENSITIVE).matcher(body).replaceAll(passwordMask);
    }

    public static String escapeControlChars(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= ' ' && (ch < '\u0080' || ch >= '\u00a0') && (ch < '\u2000' || ch >= '\u2100')) {
                sb.append(ch);
            } else {
                String hex = "000" + StringUtils.toHexString(ch, 4, false);
                sb.append("\\u").append(hex.substring(hex.length() - 4));
            }
        }
        return sb.toString();
    }

    /**
     * A non-empty HttpTestFile or GenerateHttpTestFile turns on test mode. Callers then send
     * uncompressed bodies, omit the gzip header and fix the sequence id at 1.
     */
    public static boolean isHttpTestMode(Connection2 connection) {
        return !StringUtils.isNullOrEmpty(connection.getString("HttpTestFile")) || !StringUtils.isNullOrEmpty(connection.getString("GenerateHttpTestFile"));
    }

    private static void configureSensitiveFields(HttpRequestContext request) {
        // Masking is enabled and the cloud credential field names are listed for the request
        // context to hide.
        request.setMaskSensitiveValues(true);
        request.setSensitiveFieldNames("AWS_KEY_ID,AWS_SECRET_KEY,AWS_TOKEN,AWS_ID,AWS_KEY,x-amz-security-token,AZURE_SAS_TOKEN");
    }

    /**
     * Compresses at level 0 into an in-memory stream. The level and the stream are set before
     * writing, and finish runs before the bytes are taken from the stream.
     */
    private static byte[] gzip(String text) throws CoreException {
        GzipCompressor compressor = new GzipCompressor();
        byte[] data = StringUtils.getBytes(text);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        compressor.setLevel(0);
        compressor.setOutputStream(stream);
        compressor.writeBytes(data, 0, data.length);
        compressor.finish();
        return stream.toByteArray();
    }
}
