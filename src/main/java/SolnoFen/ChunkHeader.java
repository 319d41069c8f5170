package SolnoFen;

import org.apache.arrow.vector.types.pojo.Schema;

/**
 * The schema of an Arrow result: its columns and the service's metadata on each.
 */
public class ChunkHeader
{
    final Schema schema;

    ChunkHeader(Schema schema) {
        this.schema = schema;
    }

    public int columnCount() { return this.schema.getFields().size(); }

    public MetadataNode getColumn(int index) { return new MetadataNode(this.schema.getFields().get(index)); }

    /** A schema holds no buffers. */
    public void release() { }
}
