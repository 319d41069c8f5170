package SolnoFen;

import org.apache.arrow.vector.VectorSchemaRoot;

/**
 * The rows of one Arrow record batch; release frees its buffers.
 */
public class ChunkData
{
    public VectorSchemaRoot records;

    ChunkData(VectorSchemaRoot records) {
        this.records = records;
    }

    public int rowCount() { return this.records == null ? 0 : this.records.getRowCount(); }

    /** The column at index, or null past the batch's columns. */
    public RowData getColumn(int index) {
        return this.records == null || index >= this.records.getFieldVectors().size() ? null : new RowData(this.records.getVector(index));
    }

    public void release() {
        if (this.records != null) this.records.close();
        this.records = null;
    }
}
