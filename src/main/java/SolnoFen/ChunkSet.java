package SolnoFen;

/**
 * Hands a result's chunks out in order, each once, to the fetch tasks that share it.
 */
public class ChunkSet
{
    private final ChunkInfo[] chunks;
    private int next;

    public ChunkSet(ChunkInfo[] chunks) {
        this.chunks = chunks;
    }

    /** The next chunk not yet handed out, or null when all were. */
    public synchronized ChunkInfo next() {
        return this.next < this.chunks.length ? this.chunks[this.next++] : null;
    }
}
