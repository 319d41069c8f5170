/*
 * Base for strategies that pick a PooledConnection from a pool; subclasses implement select. The
 * helpers here reset expired connections whose retry time has passed, keep only available or
 * reusable ones, and throw when none remain.
 */
package SolnoFen;

import java.util.ArrayList;

abstract class ConnectionSelector
{
    /**
     * Rethrown by countAvailable when no connection is usable, in place of a NoResultException.
     */
    protected Exception lastError;
    
    public void setLastError(final Exception lastError) {
        this.lastError = lastError;
    }
    
    protected ArrayList<PooledConnection> filterAvailable(final PooledConnection[] connections) throws Exception {
        // countAvailable runs first: it resets expired connections, sizes the list and throws if
        // nothing is usable, so the loop below sees the reset states.
        final ArrayList<PooledConnection> list = new ArrayList<PooledConnection>(this.countAvailable(connections));
        for (int i = 0; i < connections.length; ++i) {
            if (connections[i].isAvailable() || connections[i].isReusable()) {
                list.add(connections[i]);
            }
        }
        return list;
    }
    
    protected int countAvailable(final PooledConnection[] connections) throws Exception {
        int available = 0;
        for (int i = 0; i < connections.length; ++i) {
            if (connections[i].isExpired() && PooledConnection.currentTime() > connections[i].getRetryTime()) {
                connections[i].reset();
            }
            if (connections[i].isAvailable() || connections[i].isReusable()) {
                ++available;
            }
        }
        if (available == 0) {
            if (this.lastError != null) {
                throw this.lastError;
            }
            throw new NoResultException(null);
        }
        else {
            return available;
        }
    }
    
    public abstract PooledConnection select(final PooledConnection[] connections, final PooledConnection currentConnection) throws Exception;
}
