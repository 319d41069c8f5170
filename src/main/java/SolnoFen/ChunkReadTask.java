/*
 * Downloads one result chunk from the URL in the "chunkurl" parameter and stores its rows, page by
 * page, in a buffer taken from the shared state store. execute reads the row count and paging
 * parameters, loads the column index map and per-column converters saved under "trunkinfo", then
 * runs the query with this task passed in as the ChunkListener. onRow copies each incoming row,
 * applies the converters, wraps the row as a ChunkRow and hands a page to the buffer once pageSize
 * rows have gathered; execute stores the last partial page. Timing around the query gives the
 * logged throughput, and extraMillis the time spent inside onRow.
 */
package SolnoFen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ChunkReadTask extends SnowflakeRestClient
    implements ChunkListener, Operation
{
    private int totalRows;
    /**
     * Number of pages onRow has already handed over; page numbers are pageIndex plus this offset.
     */
    private int batchIndex;
    private int chunkSize;
    private int chunkIndex;
    private int pageIndex;
    /**
     * Total time spent copying, converting and wrapping rows in onRow, reported at the end as
     * "extra".
     */
    private long extraMillis = 0L;
    private int pageSize;
    private HashMap metadataMap;
    private RowHandler2 chunkBuffer;
    private List<JsonNode> pendingRows;
    private Hashtable<Integer, ColumnConverter> columnConverters = null;

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(final CommandRequest commandRequest) throws CoreException {
        super.init(commandRequest);
        final String chunkUrl = this.connectionConfig.getParameter("chunkurl");
        this.totalRows = StringUtils.parseInt(this.connectionConfig.getParameter("rowcount"), 0);
        this.chunkSize = StringUtils.parseInt(this.connectionConfig.getParameter("chunksize"), 0);
        this.chunkIndex = StringUtils.parseInt(this.connectionConfig.getParameter("chunkindex"), 0);
        this.pageIndex = StringUtils.parseInt(this.connectionConfig.getParameter("pageindex"), 0);
        this.pageSize = StringUtils.parseInt(this.connectionConfig.getParameter("PageSize"), 5000);
        final Connection2 connection = (Connection2)this.connectionConfig.getAttribute("connection");
        ProgressLogger.log(connection, 2, new StringBuilder().append("[Download Begin] #").append(this.chunkIndex).append(" ").append(" Total Rows [").append(this.totalRows).append("], start page index [").append(this.pageIndex).append("].").toString());
        final StateStore stateStore = (StateStore)this.connectionConfig.getAttribute("statestore");
        final ChunkMetadata chunkMetadata = (ChunkMetadata)stateStore.get("trunkinfo");
        // Without saved metadata the converters stay null, so applyConverters leaves values
        // unchanged and RowBatch receives a null column map.
        if (chunkMetadata != null) {
            this.metadataMap = chunkMetadata.getColumnIndexes();
            this.columnConverters = chunkMetadata.getConverters();
        }
        this.chunkBuffer = (RowHandler2)stateStore.get("chunkbuffer");
        // Must exist before runQuery, because onRow adds to it.
        this.pendingRows = new ArrayList<JsonNode>(this.pageSize);
        final long startMillis = System.currentTimeMillis();
        this.runQuery(chunkUrl, chunkMetadata, this);
        final long endMillis = System.currentTimeMillis();
        // Stores the rows left after the query. It runs even when no rows arrived, so page
        // pageIndex then receives an empty list. When the last page is exactly full, it is stored
        // here and no empty extra page is made.
        this.chunkBuffer.storePage(this.pageIndex + this.batchIndex, this.pendingRows);
        // Throughput is whole kilobytes over seconds: chunkSize 2097152 and 4000 ms give 2048 /
        // 4.0 = 512.00 KB/S. The integer division drops any remainder under 1024 bytes.
        ProgressLogger.log(connection, 2, new StringBuilder().append("[Download End] #").append(this.chunkIndex).append(" ").append(new DecimalFormat("#.00").format(this.chunkSize / 1024 / ((endMillis - startMillis) / 1000.0))).append("(KB/S)").append(" extra: ").append(this.extraMillis).append("(ms)").toString());
    }

    @Override
    public void onRow(final Vector vector) throws CoreException {
        // hand a full page to the buffer before collecting the next one
        if (this.pendingRows.size() >= this.pageSize) {
            // Example with pageSize 5000 and pageIndex 3: row 5001 finds 5000 rows pending, so
            // page 3 is stored, batchIndex becomes 1 and later rows gather for page 4.
            this.chunkBuffer.storePage(this.pageIndex + this.batchIndex, this.pendingRows);
            this.pendingRows = new ArrayList<JsonNode>();
            ++this.batchIndex;
        }
        final long startMillis = System.currentTimeMillis();
        // The row is copied and the caller's vector cleared, so the caller can refill that vector
        // for the next row without changing the row kept here.
        final Vector copy = new Vector(vector.size());
        for (int i = 0; i < vector.size(); ++i) {
            copy.add(vector.get(i));
        }
        vector.clear();
        applyConverters(copy);
        final RowBatch rowBatch = new RowBatch(false, this.metadataMap, copy, null);
        final RowBatchHolder rowBatchHolder = new RowBatchHolder(null, rowBatch);
        this.pendingRows.add(new ChunkRow(rowBatchHolder));
        this.extraMillis += System.currentTimeMillis() - startMillis;
    }

    /**
     * Replaces in place each column value that has a converter with the converted result.
     * Converter indexes at or beyond the row's length are skipped, and the cast requires the
     * existing value to be a String.
     */
    private void applyConverters(final Vector vector) throws CoreException {
        if (this.columnConverters == null) {
            return;
        }
        final Enumeration<Integer> keys = this.columnConverters.keys();
        while (keys.hasMoreElements()) {
            final int intValue = keys.nextElement();
            final ColumnConverter columnConverter = this.columnConverters.get(intValue);
            if (intValue < vector.size()) {
                vector.set(intValue, columnConverter.formatter.convert((String)vector.get(intValue), columnConverter));
            }
        }
    }
}
