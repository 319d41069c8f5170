package SolnoFen;

import org.apache.arrow.vector.ipc.message.MessageMetadataResult;

/**
 * The header of an Arrow stream message; type 1 is a schema, 3 a record batch.
 */
public class ItemHeader
{
    final MessageMetadataResult message;

    ItemHeader(MessageMetadataResult message) {
        this.message = message;
    }

    public int type() { return this.message.headerType(); }
}
