/*
 * Reads a query result that arrives in chunks. The constructor pulls column headers and the chunk
 * list from the JSON response through connection, records the largest chunk size, and sizes a
 * BufferPool and a row buffer from it. When at least one chunk exists, it starts a TaskExecutor
 * with fetchSize ChunkFetchTask jobs over one shared ChunkSet. createChunkReader gives each chunk
 * a reader over that pool. acquire, release and throttle share the pending counter. Subclasses
 * supply row access and task handling, and onTaskFailed keeps the last failure in error.
 */
package SolnoFen;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract class BaseResultSet implements ResultReader, ResultSource {

    /**
     * Cursor over the response JSON. getBindMetaData and getQueryId seek it, so each call moves
     * the shared read position before reading.
     */
    protected JsonPathReader connection;
    protected String label;
    protected boolean caseSensitive;
    protected Connection2 context;
    /**
     * Passed to every ChunkReader. getQueryId does not return this field; it reads the id from the
     * JSON on each call.
     */
    private String queryId;
    protected int fetchSize;

    // Buffer for single chunk rows
    protected byte[] buffer;
    /**
     * Compared against the chunk count by hasMoreChunks. Nothing in this class advances it.
     */
    protected int chunkIndex;
    // Task executor
    protected TaskExecutor executor;
    // Column Meta Info
    private Hashtable<String, String> columnMeta;
    // Chunks
    protected ChunkInfo[] chunks = null;
    protected BufferPool pool;
    /**
     * Set only by onTaskFailed in this class.
     */
    protected Exception error;
    /**
     * Largest size among all chunks. It stays 0 when the response lists none, which leaves the row
     * buffer empty.
     */
    protected int maxChunkSize;
    /**
     * Monitor that throttle holds while it waits.
     */
    protected final Object lock = new Object();
    // Chunk Set
    protected ChunkSet chunkSet;
    /**
     * Shared by all instances and used by the static convertValue.
     */
    private static ValueConverter converter = new ValueConverter();

    /**
     * Count of work in flight: acquire adds one, release removes one, and throttle blocks on it.
     */
    private AtomicInteger pending = new AtomicInteger();

    // ===== Logging helpers =====
    NumberFormat kbFormat = new DecimalFormat("#.00");

    // Constructor
    protected BaseResultSet(String label, JsonPathReader connection, boolean caseSensitive, String queryId, int fetchSize, Connection2 context) throws Exception {

        this.connection = connection;
        this.queryId = queryId;
        this.label = label;
        this.fetchSize = fetchSize;
        this.caseSensitive = caseSensitive;
        this.context = context;

        columnMeta = SqlUtil.parseChunkHeaders(connection);

        // Read chunk descriptions
        List chunks = SqlUtil.parseChunks(connection);

        // Entries from parseChunks are cast one by one, and each size feeds maxChunkSize. Sizes
        // 4096, 10240 and 8192 leave it at 10240.
        this.chunks = new ChunkInfo[chunks.size()];
        for (int i = 0; i < chunks.size(); i++) {
            this.chunks[i] = (ChunkInfo) chunks.get(i);
            this.maxChunkSize = Math.max(this.maxChunkSize, this.chunks[i].size);
            // Log chunk information at level 2 after it is parsed
            if (this.context.getLogger() != null && this.context.getLogLevel() >= 2) {
                StringBuilder logInfo = new StringBuilder();
                // With the "#.00" pattern, a 1536-byte chunk logs as 1.50(KB) and a 512-byte chunk
                // as .50, since the integer digit is optional.
                double sizeKB = this.chunks[i].size / 1024.0;
                logInfo.append("Received Chunk#").append(i).append(" information, Size ")
                        .append(kbFormat.format(sizeKB)).append("(KB), RowCount ")
                        .append(this.chunks[i].rowCount).append(".");
                this.context.getLogger().log(2, "[Connection: " + this.context.getSessionId() + "] ", logInfo.toString());
            }
        }
        // The ChunkSet wraps the array just filled. The pool and buffer below are sized from
        // maxChunkSize: a 100000-byte largest chunk gives pool arguments 50000, 100000 and 102048
        // and a 100000-byte buffer.
        chunkSet = new ChunkSet(this.chunks);

        // Initialize the buffer pool
        this.pool = new BufferPool(maxChunkSize / 2, maxChunkSize, (maxChunkSize + (1024 * 2)));

        // Buffer for single chunk rows
        this.buffer = new byte[maxChunkSize];

        // With no chunks, executor stays null. Otherwise tasks are submitted with indexes 0 to
        // fetchSize-1, so fetchSize 3 gives tasks 0, 1 and 2, all on the one chunkSet.
        if (this.chunks.length > 0) {
            // Create the executor
            this.executor = new TaskExecutor(this, this.fetchSize);

            // Submit initial set
            for (int i = 0; i < this.fetchSize; i++) {
                this.executor.submit(new ChunkFetchTask(i, this, chunkSet));
            }

        }

    }

    public String getLabel() {
        return this.label;
    }

    // Meta Data
    public BindMetaData[] getBindMetaData() throws CoreException {
        // Without the bind metadata path the result is an empty array, never null.
        if (!connection.hasPath("/json/data/metaDataOfBinds/")) {
            return new BindMetaData[0];
        }
        connection.seek("/json/data/metaDataOfBinds/");
        int count = connection.size();

        // The expression is filled with the row index and field name for each read. Precision and
        // scale stay 0 when the text is empty or the literal "null"; otherwise they go through
        // parseIntOrDefault with 0 as the default.
        String expr = "$.data.metaDataOfBinds[{0}].{1}";
        List list = new ArrayList();
        for (int i = 0; i < count; i++) {

            connection.seek(StringUtils.format(expr, new String[]{i + "", "type"}));
            String type = connection.readString();
            int precision = 0;

            connection.seek(StringUtils.format(expr, new String[]{i + "", "precision"}));
            String precisionVal = connection.readString();
            if (!StringUtils.isEmpty(precisionVal) && !StringUtils.isEqual(precisionVal, "null")) {
                precision = StringUtils.parseIntOrDefault(precisionVal, 0);
            }

            int scale = 0;
            connection.seek(StringUtils.format(expr, new String[]{i + "", "scale"}));
            String scaleVal = connection.readString();
            if (!StringUtils.isEmpty(scaleVal) && !StringUtils.isEqual(scaleVal, "null")) {
                scale = StringUtils.parseIntOrDefault(scaleVal, 0);
            }

            connection.seek(StringUtils.format(expr, new String[]{i + "", "name"}));
            String name = connection.readString();

            // Each bind's JDBC type comes from its type name, precision, scale and this result
            // set's case sensitivity.
            list.add(new BindMetaData(name, SqlUtil.getJdbcType(type, precision, scale, caseSensitive)));
        }
        return (BindMetaData[]) list.toArray(new BindMetaData[list.size()]);
    }

    public String getQueryId() {
        // Returns null when the response has no queryId path.
        if (connection.hasPath("/json/data/queryId")) {
            connection.seek("/json/data/queryId");
            return connection.readString();
        }
        return null;
    }

    // Other Methods
    public ChunkReader createChunkReader(ChunkInfo chunk) {
        // Every reader shares this result set's buffer pool and column metadata.
        return new ChunkReader(this.queryId, this.pool, chunk, columnMeta, this.context);
    }

    public void acquire() {
        pending.getAndIncrement();
    }

    /**
     * Blocks while pending is at least twice fetchSize, polling every 20 ms. With fetchSize 4 it
     * waits while 8 or more are pending, or until the thread is interrupted. Only waits over 10 ms
     * are logged, at level 3.
     */
    public void throttle(String msg) {

        long started = System.currentTimeMillis();
        while (pending.get() >= fetchSize * 2 && !Thread.currentThread().isInterrupted()) {
            synchronized (lock) {
                ThreadUtils.waitFor(lock, 20);
            }
        }
        // The delay is measured even when the loop never ran; it is then near 0 and nothing is
        // logged.
        long delayed = System.currentTimeMillis() - started;
        if (delayed > 10 && context.getLogger() != null && context.getLogLevel() >= 3) {
            StringBuilder logDetail = new StringBuilder();
            logDetail.append(msg).append(" delayed ").append(delayed).append("(ms).");
            context.getLogger().log(3, "[Connection: " + context.getSessionId() + "] ", logDetail.toString());
        }
    }

    protected boolean hasMoreChunks() throws Exception {
        // With three chunks, chunkIndex values 0, 1 and 2 return true and 3 returns false.
        if (this.chunkIndex < chunks.length) {
            return true;
        }
        return false;
    }

    protected void release() throws Exception {
        pending.getAndDecrement();
    }

    // Helpers for type conversion
    public static Object convertValue(int type, Object value) throws Exception {
        // The default argument picks the converter's target type. Unlisted types such as DATE are
        // returned unchanged. SMALLINT converts to int first and then narrows, so 70000 becomes
        // 4464.
        switch (type) {
            case Types.BOOLEAN:
                return converter.convert(value, false);
            case Types.TINYINT:
                return converter.convert(value, (byte) 0);
            case Types.SMALLINT:
                return (short) converter.convert(value, 0);
            case Types.INTEGER:
                return converter.convert(value, 0);
            case Types.BIGINT:
                return converter.convert(value, (long) 0);
            case Types.FLOAT:
                return converter.convert(value, (float) 0);
            case Types.DECIMAL:
                return converter.convert(value, (BigDecimal) null);
            case Types.DOUBLE:
                return converter.convert(value, 0D);
            case Types.VARCHAR:
                return converter.convert(value, (String) null);
            default:
                return value;
        }
    }

    @Override
    public abstract boolean hasNextRow() throws Exception;

    @Override
    public abstract boolean isLastChunk() throws Exception;

    @Override
    public abstract boolean isNullAt(int colIdx) throws Exception;

    @Override
    public abstract void closeReader() throws Exception;

    @Override
    public abstract ColumnDef[] getColumns() throws Exception;

    @Override
    public abstract Object getObject(int columnIndex) throws Exception;

    @Override
    public abstract Object getValue(int rowIndex, int columnIndex) throws Exception;

    @Override
    public abstract int getColumnCount();

    @Override
    public abstract int getRowCount() throws Exception;

    @Override
    public abstract void addListener(RowListener listener);

    @Override
    public abstract void submit(AsyncTask task);

    @Override
    public abstract void cancel(AsyncTask task);

    @Override
    public abstract void finish(AsyncTask task);

    @Override
    public abstract void runTask(AsyncTask task, NamedHandler handler);

    @Override
    public abstract void completeTask(AsyncTask task, NamedHandler handler);

    @Override
    public void onTaskFailed(AsyncTask task, NamedHandler handler, Exception error) {
        // Log failed chunk fetch at level 2
        if (handler instanceof ChunkFetchTask && context.getLogger() != null && context.getLogLevel() >= 2) {
            StringBuilder logFail = new StringBuilder();
            logFail.append(((ChunkFetchTask) handler).getName()).append(" failed. Error: ").append(StringUtils.describe(error));
            context.getLogger().log(2, "[Connection: " + context.getSessionId() + "] ", logFail.toString());
        }
        // Stored for every failure, logged or not. A later failure replaces an earlier one.
        this.error = new CoreException("CoreException", StringUtils.describe(error), error);
    }

}
