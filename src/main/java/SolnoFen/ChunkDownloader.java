/*
 * Downloads a list of result chunks one after another and repacks their rows into pages of a fixed
 * size, which go onto a shared queue. execute reads the chunk list, the column indexes and the
 * converters from the state store, then calls downloadChunk for each chunk. downloadChunk retries
 * runQuery on RetryableException. This object is passed to runQuery as the ChunkListener. Each row
 * that reaches onRow is copied, converted column by column and added to the current page. pushPage
 * hands that page to the queue, starts an empty one and commits a result. Progress and timing
 * lines are logged at each stage.
 */
package SolnoFen;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ChunkDownloader extends SnowflakeRestClient implements ChunkListener, Operation {
    /**
     * Index of the chunk being downloaded. It also numbers the chunk in every log line.
     */
    private int chunkIndex = 0;
    private HashMap columnMap;
    private ChunkQueue rowBuffer;
    private PageFactory pageFactory;
    private ResultGrid currentPage;
    /**
     * Rows added by onRow over the whole run, across all chunks. Each new page is created with
     * this count as its first argument.
     */
    private int pushCount;
    private int pageSize;
    /**
     * Maps a column index to its converter. When it is null, applyConverters leaves rows
     * unchanged.
     */
    private Hashtable<Integer, ColumnConverter> indexConverters = null;
    private Connection2 connection;
    /**
     * Estimated and pushed page counts for the current chunk. Both are reset at the start of each
     * chunk and shown in the push log line.
     */
    private int totalPages = 0;
    private int pagesPushed = 0;
    /**
     * Milliseconds spent inside onRow for the current chunk. It is logged as "extra" when the
     * chunk ends.
     */
    private long extraMillis = 0L;

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException {
        this.init(request);
        this.connection = (Connection2)request.getAttribute("connection");
        // Rows per page, with 5000 as the fallback given to parseInt. It must be positive, because
        // the page estimate for each chunk divides by it.
        this.pageSize = StringUtils.parseInt(request.getParameter("PageSize"), 5000);
        StateStore state = (StateStore)this.connectionConfig.getAttribute("statestore");
        // Without the chunk metadata nothing is downloaded and no page is created.
        if(state.getValue("trunkinfo") == null) {
            throw new CoreException("CoreException", "The trunk page info is missing.");
        } else {
            this.rowBuffer = (ChunkQueue)state.getValue("rowbuffer");
            this.pageFactory = this.rowBuffer.getPageFactory();
            this.pushCount = 0;
            this.currentPage = this.pageFactory.createPage(0, this.pageSize);
            ChunkMetadata trunkDef = (ChunkMetadata)state.getValue("trunkinfo");
            this.columnMap = trunkDef.getColumnIndexes();
            this.indexConverters = trunkDef.getConverters();
            Connection2 connection = (Connection2)this.connectionConfig.getAttribute("connection");
            ItemList nodeList = (ItemList)state.getValue("chunknodes");
            // The loop walks a copy of the chunk list taken from the state store.
            ItemList keyList = nodeList.copy();
            this.logChunkList(connection, keyList);

            while(this.chunkIndex < keyList.size()) {
                long start = System.currentTimeMillis();
                NumberFormat formatter = new DecimalFormat("#.00");
                ColumnInfo node = keyList.get(this.chunkIndex);
                String key = node.name;
                this.extraMillis = 0L;
                this.pagesPushed = 0;
                // precision holds the chunk's row count, as logChunkList reports it. For example,
                // 12000 rows with a page size of 5000 give 12000/5000+1 = 3 pages; an exact
                // multiple such as 10000 also gives 3.
                this.totalPages = node.precision / this.pageSize + 1;
                // nullable is divided by 1024 as an integer before the cast, so the fraction is
                // dropped: 1500 gives 1. A chunk under 1024 bytes gives 0, which "#.00" prints as
                // ".00".
                double fileSize = (double)(node.nullable / 1024);
                StringBuilder logLine = new StringBuilder();
                logLine.append("[Download Begin] #").append(this.chunkIndex).append(" ").append(formatter.format(fileSize)).append("(KB)").append(" ").append(this.totalPages).append("(pages)").append(" ").append(node.precision).append("(rows)");
                ProgressLogger.log(connection, 5, logLine.toString());
                this.downloadChunk(key, trunkDef, this);
                // The last partial page of each chunk is pushed here, so a page never holds rows
                // from two chunks.
                if(this.currentPage.getRowCount() > 0) {
                    this.pushPage();
                }

                logLine.setLength(0);
                // If a chunk finishes within the same millisecond, sec is 0. The double division
                // below then gives Infinity or NaN instead of throwing.
                double sec = (double)(System.currentTimeMillis() - start) / 1000.0D;
                double speed = (double)(node.nullable / 1024) / sec;
                logLine.append("[Download End] #").append(this.chunkIndex).append(" ").append(formatter.format((double)(node.nullable / 1024) / sec)).append("(KB/S)").append(" extra: ").append(this.extraMillis).append("(ms)");
                ProgressLogger.log(connection, 5, logLine.toString());
                ++this.chunkIndex;
            }

            if(this.currentPage.getRowCount() > 0) {
                this.pushPage();
            }

        }
    }

    /**
     * Logs each chunk's name and row count at level 2 before any download starts.
     */
    private void logChunkList(Connection2 connection, ItemList nodeList) {
        for(int idx = 0; idx < nodeList.size(); ++idx) {
            ColumnInfo node = nodeList.get(idx);
            ProgressLogger.log(connection, 2, "Query Chunk [" + node.name + "]" + " - Row Count: " + node.precision);
        }

    }

    /**
     * Calls runQuery until it returns. Attempts are counted from 1, so with maxRetries 3 the
     * fourth failure is rethrown (4 > 3), which allows up to maxRetries+1 attempts. Only
     * RetryableException is retried; any other exception ends the download at once.
     */
    private void downloadChunk(String url, ChunkMetadata trunkDef, ChunkListener listener) throws CoreException {
        int attemptNum = 0;
        int maxRetries = RetrySettings.getMaxRetries(this.connection);
        int waitTime = RetrySettings.getRetryInterval(this.connection);

        while(true) {
            try {
                ++attemptNum;
                this.runQuery(url, trunkDef, this);
                return;
            } catch (RetryableException e) {
                if(attemptNum > maxRetries) {
                    throw e;
                }

                // A positive retry-after value from the exception replaces the configured wait for
                // this sleep and for every later one.
                if(e.getRetryAfter() > 0) {
                    waitTime = e.getRetryAfter();
                }

                // The retry is logged only when a log file name is set.
                if(!StringUtils.isEmpty(this.logFile)) {
                    Logger log = Logger.getLogger(this.logFile);
                    String prototema = "Retrying the request attempt number [{0}] after finding error: {1}";
                    log.log(1, MessageFormat.format(prototema, attemptNum, StringUtils.getMessage(e)));
                }

                // An interrupt keeps its flag set and ends the retries with the last error.
                try {
                    Thread.sleep((long)waitTime);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }

    }

    @Override
    public void onRow(Vector rowData) throws CoreException {
        long start = System.currentTimeMillis();
        if(this.currentPage.getRowCount() >= this.pageSize) {
            this.pushPage();
        }

        // The page keeps its own copy of the row.
        Vector clonedRow = new Vector(rowData.size());

        for(int idx = 0; idx < rowData.size(); ++idx) {
            clonedRow.add(rowData.get(idx));
        }

        // The caller's vector is emptied here, so the caller must not read it after this call.
        rowData.clear();
        this.applyConverters(clonedRow);
        this.currentPage.addRow(clonedRow);
        ++this.pushCount;
        this.extraMillis += System.currentTimeMillis() - start;
    }

    private void pushPage() throws CoreException {
        // The filled page is queued before being replaced. The new page starts at the running row
        // count, and the commit follows the replacement.
        this.rowBuffer.offer(this.currentPage);
        this.currentPage = this.pageFactory.createPage(this.pushCount, this.pageSize);
        this.connectionConfig.commitResult();
        ++this.pagesPushed;
        StringBuilder logLine = new StringBuilder();
        logLine.append("[Download push] #").append(this.chunkIndex).append(" ").append(this.pagesPushed).append("/").append(this.totalPages).append("(pages)");
        ProgressLogger.log(this.connection, 5, logLine.toString());
    }

    /**
     * Converts each column that has a converter and whose index lies inside the row. Indexes past
     * the row's end are skipped. Each converted value is cast to String, so those cells must hold
     * strings or null.
     */
    private void applyConverters(Vector rowData) throws CoreException {
        if(this.indexConverters != null) {
            Enumeration converterSet = this.indexConverters.keys();

            while(converterSet.hasMoreElements()) {
                int idx = ((Integer)converterSet.nextElement()).intValue();
                ColumnConverter pair = this.indexConverters.get(idx);
                if(idx < rowData.size()) {
                    Object value = pair.formatter.convert((String)rowData.get(idx), pair);
                    rowData.set(idx, value);
                }
            }
        }

    }
}
