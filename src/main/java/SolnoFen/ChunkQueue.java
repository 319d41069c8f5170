/*
 * Bounded hand-off queue of ResultGrid pages between a producer calling offer and a consumer
 * calling take, with its capacity counted in pages. Both sides poll: offer waits in 20 ms timed
 * waits on the shared lock while the queue is at capacity, and take waits the same way while it is
 * empty. Adding and removing pages happen inside that lock. While the producer is held back, one
 * suspend message and later one resume message go to the connection log at level 5.
 */
package SolnoFen;

import java.util.LinkedList;

public class ChunkQueue implements PageQueue {
    private LinkedList chunks;
    /**
     * Most pages held before offer blocks; must be at least 1, since with 0 the size check is
     * always true and offer never returns.
     */
    private int capacity;
    private Object lock;
    private Connection2 connection;
    private DownloadStatistics statistics;

    public ChunkQueue(int capacity, Connection2 connection) {
        this.capacity = capacity;
        this.lock = new Object();
        this.chunks = new LinkedList();
        this.connection = connection;
        this.statistics = new DownloadStatistics();
    }

    public DownloadStatistics getStatistics() {
        return this.statistics;
    }

    /**
     * Waits for room first, then adds at the tail under the lock; take removes from the head, so
     * pages come out in offer order.
     */
    public void offer(ResultGrid chunk) {
        this.awaitCapacity();
        synchronized(this.lock) {
            this.addChunk(chunk);
        }
    }

    /**
     * Rechecks every 20 ms and never returns null; an interrupt surfaces as IllegalStateException
     * from waitFor.
     */
    public ResultGrid take() {
        ResultGrid chunk;
        while((chunk = this.pollChunk()) == null) {
            synchronized(this.lock) {
                this.waitFor(this.lock, 20);
            }
        }

        return chunk;
    }

    @Override
    public void close() {
    }

    // Blocks while the queue is full, logging when downloading suspends and resumes
    private void awaitCapacity() {
        StringBuilder message = new StringBuilder();
        boolean suspended = false;

        while(this.chunks.size() >= this.capacity) {
            synchronized(this.lock) {
                this.waitFor(this.lock, 20);
            }

            // With capacity 4, the first wait logs "[Download suspend] 4/4(pages)" and later waits
            // log nothing; once a take makes room, a line such as "[Download resume] 3/4(pages)"
            // follows.
            if (!suspended) {
                message.setLength(0);
                message.append("[Download suspend] ").append(this.chunks.size()).append("/").append(this.capacity).append("(pages)");
                this.connection.log(message.toString(), 5);
            }

            suspended = true;
        }

        if (suspended) {
            message.setLength(0);
            message.append("[Download resume] ").append(this.chunks.size()).append("/").append(this.capacity).append("(pages)");
            this.connection.log(message.toString(), 5);
        }

    }

    private void addChunk(ResultGrid chunk) {
        this.chunks.add(chunk);
    }

    private ResultGrid pollChunk() {
        synchronized(this.lock) {
            return this.chunks.size() == 0 ? null : (ResultGrid)this.chunks.poll();
        }
    }

    /**
     * A timeout lets the calling loop check again; an interrupt keeps the flag set and ends the wait
     * with an unchecked exception.
     */
    private void waitFor(Object monitor, int millis) {
        try {
            monitor.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting on the page queue", e);
        }

    }

}
