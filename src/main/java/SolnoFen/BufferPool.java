package SolnoFen;

import java.util.ArrayDeque;

/**
 * Reuses the buffers chunks are downloaded into. A buffer is made maxSize bytes, which leaves room
 * for the largest chunk (size) and some slack, or bigger when a chunk asks for more.
 */
public class BufferPool
{
    private final ArrayDeque<ByteChunk> free = new ArrayDeque<ByteChunk>();
    private final int maxSize;
    private boolean closed;

    public BufferPool(int minSize, int size, int maxSize) {
        this.maxSize = Math.max(Math.max(minSize, size), maxSize);
    }

    /** An empty buffer of at least length bytes. */
    public synchronized ByteChunk acquire(int length) {
        ByteChunk chunk = this.free.poll();
        return chunk != null && chunk.capacity() >= length ? chunk : new ByteChunk(Math.max(length, this.maxSize), this);
    }

    /** Takes a buffer back for reuse; after close buffers are let go. */
    public synchronized void recycle(ByteChunk chunk) {
        chunk.setCount(0);
        if (!this.closed) this.free.push(chunk);
    }

    public synchronized void close() {
        this.closed = true;
        this.free.clear();
    }
}
