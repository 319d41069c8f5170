package SolnoFen;

import java.util.HashMap;

/**
 * Records by id, read and written while the store is open. Nodes are copied in and out, so a
 * change to a node read is not stored until it is written back.
 */
abstract class RecordStore
{
    protected final HashMap<String, JsonNode> records = new HashMap<String, JsonNode>();
    private boolean open;

    public void open() throws CoreException {
        this.open = true;
    }

    public void close() throws CoreException {
        this.open = false;
    }

    /** The record, or null when there is none under the id. */
    public JsonNode read(String id) throws CoreException {
        checkOpen();
        JsonNode record = this.records.get(id);
        return record == null ? null : copy(record);
    }

    public void write(String id, JsonNode record) throws CoreException {
        checkOpen();
        this.records.put(id, copy(record));
    }

    private void checkOpen() throws CoreException {
        if (!this.open) {
            throw new CoreException("SharedStorage", "The storage is not open: acquire a lock first.");
        }
    }

    private static JsonNode copy(JsonNode record) throws CoreException {
        ChunkRow copy = new ChunkRow();
        copy.merge(record);
        return copy;
    }
}
