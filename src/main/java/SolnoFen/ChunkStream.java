package SolnoFen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import org.apache.arrow.memory.ArrowBuf;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.VectorLoader;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ReadChannel;
import org.apache.arrow.vector.ipc.message.ArrowRecordBatch;
import org.apache.arrow.vector.ipc.message.MessageSerializer;

/**
 * Reads an Arrow IPC stream, a result chunk, message by message: next gives each message's
 * header (type 1 the schema, 3 a record batch) and where its body lies; readHeader and readChunk
 * decode the schema and a batch. A batch's body is read right after its header.
 */
public class ChunkStream
{
    static final BufferAllocator ALLOCATOR = new RootAllocator();

    private final ReadChannel channel;
    private long unreadBody;

    public ChunkStream(byte[] data) {
        this(data, 0, data.length);
    }

    public ChunkStream(byte[] data, int offset, int length) {
        this.channel = new ReadChannel(Channels.newChannel(new ByteArrayInputStream(data, offset, length)));
    }

    /** The next message, or null at the end of the stream. */
    public StreamItem next() throws IOException {
        if (this.unreadBody > 0) {
            MessageSerializer.readMessageBody(this.channel, this.unreadBody, ALLOCATOR).close();
        }
        org.apache.arrow.vector.ipc.message.MessageMetadataResult message = MessageSerializer.readMessage(this.channel);
        if (message == null) return null;
        this.unreadBody = message.getMessageBodyLength();
        return new StreamItem(new ItemHeader(message), this.channel.bytesRead(), this.unreadBody);
    }

    public ChunkHeader readHeader(ItemHeader header) {
        return new ChunkHeader(MessageSerializer.deserializeSchema(header.message));
    }

    /** The record batch whose header was read last, its columns laid out by the schema. */
    public ChunkData readChunk(ItemHeader header, long offset, long length, ChunkHeader schema) throws IOException {
        this.unreadBody = 0;
        VectorSchemaRoot root = VectorSchemaRoot.create(schema.schema, ALLOCATOR);
        // The batch takes the body over: closing the batch frees it.
        ArrowBuf body = MessageSerializer.readMessageBody(this.channel, length, ALLOCATOR);
        try (ArrowRecordBatch batch = MessageSerializer.deserializeRecordBatch(header.message, body)) {
            new VectorLoader(root).load(batch);
        }
        return new ChunkData(root);
    }

    public void close() {
        try {
            this.channel.close();
        } catch (IOException e) {
            // Bytes in memory: nothing to release.
        }
    }
}
