/*
 * Locks a resource for many readers or one writer, across threads and, with a lock file, across
 * processes. Managers of the same lock file share one Shared record through BY_PATH: the thread
 * lock, the open channel, the OS lock and a count of holders. acquire takes the thread lock first
 * and the file lock only for the first holder; release lowers the count, frees the file lock at
 * zero, then unlocks the thread lock. Each acquire must be paired with the matching release on the
 * same manager.
 */
package SolnoFen;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A shared (read) and exclusive (write) lock. In this JVM a read-write lock orders the threads;
 * with a lock file (state 1) an OS lock on that file also holds off other processes: shared while
 * readers hold it, exclusive for a writer. Failure to open the lock file is kept for getError.
 */
class FileLockManager
{
    /** The JVM holds one OS lock a file, so the managers of one lock file share it. */
    private static final HashMap<String, Shared> BY_PATH = new HashMap<String, Shared>();

    /**
     * channel and fileLock are open only while holders is above zero; all three change only under
     * this object's monitor.
     */
    private static class Shared
    {
        final ReentrantReadWriteLock threads = new ReentrantReadWriteLock();
        FileChannel channel;
        FileLock fileLock;
        int holders;
    }

    private final String lockPath;
    private final Shared shared;
    private CoreException error;

    /**
     * Without a lock file each manager has its own Shared, so it orders only the threads that use
     * this instance.
     */
    FileLockManager() {
        this.lockPath = null;
        this.shared = new Shared();
    }

    FileLockManager(int state, String lockPath) {
        this.lockPath = state == 1 ? lockPath : null;
        if (this.lockPath == null) {
            this.shared = new Shared();
            return;
        }
        synchronized (BY_PATH) {
            // The key is the absolute path, so a relative and an absolute name of one file share a
            // lock; BY_PATH is a plain HashMap, touched only under its own monitor.
            this.shared = BY_PATH.computeIfAbsent(new File(lockPath).getAbsolutePath(), k -> new Shared());
        }
        try {
            // Opening in rw mode creates the file if needed; a failure is kept for getError rather
            // than thrown, and acquire still tries to open the file itself.
            new RandomAccessFile(lockPath, "rw").close();
        }
        catch (IOException e) {
            this.error = new CoreException("SharedStorage", "Cannot open the lock file " + lockPath + ": " + e.getMessage(), e);
        }
    }

    public CoreException getError() {
        return this.error;
    }

    public void acquireShared(int timeoutMs) throws CoreException {
        acquire(this.shared.threads.readLock(), true, timeoutMs);
    }

    public void acquireExclusive(int timeoutMs) throws CoreException {
        acquire(this.shared.threads.writeLock(), false, timeoutMs);
    }

    public void releaseShared() throws CoreException {
        release(this.shared.threads.readLock());
    }

    public void releaseExclusive() throws CoreException {
        release(this.shared.threads.writeLock());
    }

    /** Refreshes the lock file's time, so an opener with a timeout does not take it for stale. */
    public void flush() throws CoreException {
        if (this.lockPath != null && !new File(this.lockPath).setLastModified(System.currentTimeMillis())) {
            throw new CoreException("SharedStorage", "Cannot update the lock file " + this.lockPath + ".");
        }
    }

    private void acquire(Lock threadLock, boolean isShared, int timeoutMs) throws CoreException {
        // The deadline covers both waits: with 1000 ms given and 700 ms spent on the thread lock,
        // the file lock is polled for about 300 ms more.
        long deadline = System.currentTimeMillis() + timeoutMs;
        boolean locked = false;
        try {
            if (!threadLock.tryLock(timeoutMs, TimeUnit.MILLISECONDS)) {
                throw timeout();
            }
            // From here until success a failure must give back the thread lock, which the finally
            // block does while locked is true.
            locked = true;
            if (this.lockPath != null) {
                synchronized (this.shared) {
                    // Only the first holder opens the channel and takes the OS lock; later readers
                    // join by counting. A writer holds the write lock, so it is always the first.
                    if (this.shared.holders == 0) {
                        this.shared.channel = FileChannel.open(Paths.get(this.lockPath), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
                        try {
                            // tryLock returns null while another process holds a conflicting lock;
                            // it is retried every 50 ms, and the channel is closed before a
                            // timeout so no handle stays open.
                            while ((this.shared.fileLock = this.shared.channel.tryLock(0, Long.MAX_VALUE, isShared)) == null) {
                                if (System.currentTimeMillis() > deadline) {
                                    this.shared.channel.close();
                                    throw timeout();
                                }
                                Thread.sleep(50);
                            }
                        }
                        catch (IOException | InterruptedException e) {
                            // A failed or interrupted wait also closes the channel; a close
                            // failure is attached as suppressed.
                            try {
                                this.shared.channel.close();
                            }
                            catch (IOException closeError) {
                                e.addSuppressed(closeError);
                            }
                            throw e;
                        }
                    }
                    this.shared.holders++;
                }
            }
            locked = false;
        }
        catch (IOException e) {
            throw new CoreException("SharedStorage", "Cannot lock " + this.lockPath + ": " + e.getMessage(), e);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CoreException("SharedStorage", "Interrupted while waiting for the lock.", e);
        }
        finally {
            // Taken for this thread but not for the file: give it back.
            if (locked) {
                threadLock.unlock();
            }
        }
    }

    private void release(Lock threadLock) throws CoreException {
        try {
            if (this.lockPath != null) {
                synchronized (this.shared) {
                    // The last holder releases the OS lock and closes the channel; finally unlocks
                    // the thread lock even if that fails.
                    if (--this.shared.holders == 0) {
                        this.shared.fileLock.release();
                        this.shared.channel.close();
                    }
                }
            }
        }
        catch (IOException e) {
            throw new CoreException("SharedStorage", "Cannot unlock " + this.lockPath + ": " + e.getMessage(), e);
        }
        finally {
            threadLock.unlock();
        }
    }

    private CoreException timeout() {
        return new CoreException("SharedStorage", "Timed out waiting for the lock" + (this.lockPath == null ? "." : " on " + this.lockPath + "."));
    }
}
