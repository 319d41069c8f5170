package SolnoFen;

/**
 * One connection of a failover pool. It is available while free and not failed; a reusable one
 * may also be handed out while in use. A failed (expired) one waits until its retry time, when
 * the selector resets it.
 */
class PooledConnection
{
    private final boolean reusable;
    private boolean inUse;
    private boolean expired;
    private long retryTime;

    PooledConnection(boolean reusable) {
        this.reusable = reusable;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public boolean isAvailable() {
        return !this.inUse && !this.expired;
    }

    public boolean isReusable() {
        return this.reusable && !this.expired;
    }

    public boolean isExpired() {
        return this.expired;
    }

    public long getRetryTime() {
        return this.retryTime;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    /** Marks the connection failed; it may be tried again retryDelayMs from now. */
    public void fail(long retryDelayMs) {
        this.expired = true;
        this.retryTime = currentTime() + retryDelayMs;
    }

    public void reset() {
        this.expired = false;
    }
}
