package SolnoFen;

/**
 * One result chunk the service named: where to download it, its row count and sizes, and, once a
 * fetch task has it, its bytes. state 2 means the bytes are in buffer; error is set when the
 * download failed. Fetch tasks notify the chunk when either changes.
 */
public class ChunkInfo
{
    public int index;
    public String url;
    public int rowCount;
    public int compressedSize;
    public int uncompressedSize;
    /** The bytes the chunk takes once downloaded (its uncompressed size). */
    public int size;
    public volatile int state;
    public volatile Exception error;
    public ByteChunk buffer;

    public ChunkInfo(int index) {
        this.index = index;
    }
}
