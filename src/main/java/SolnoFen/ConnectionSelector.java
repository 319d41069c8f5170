package SolnoFen;

import java.util.ArrayList;

abstract class ConnectionSelector
{
    protected Exception lastError;
    
    public void setLastError(final Exception lastError) {
        this.lastError = lastError;
    }
    
    /**
     * Keeps available or reusable connections in array order. It throws as countAvailable does
     * when there are none.
     */
    protected ArrayList<PooledConnection> filterAvailable(final PooledConnection[] array) throws Exception {
        final ArrayList<PooledConnection> list = new ArrayList<PooledConnection>(this.countAvailable(array));
        for (int i = 0; i < array.length; ++i) {
            if (array[i].isAvailable() || array[i].isReusable()) {
                list.add(array[i]);
            }
        }
        return list;
    }
    
    /**
     * Expired connections past their retry time are reset before counting. If none are usable, it
     * rethrows the last recorded error, or else NoResultException.
     */
    protected int countAvailable(final PooledConnection[] array) throws Exception {
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            if (array[i].isExpired() && PooledConnection.currentTime() > array[i].getRetryTime()) {
                array[i].reset();
            }
            if (array[i].isAvailable() || array[i].isReusable()) {
                ++n;
            }
        }
        if (n == 0) {
            if (this.lastError != null) {
                throw this.lastError;
            }
            throw new NoResultException(null);
        }
        else {
            return n;
        }
    }
    
    public abstract PooledConnection select(final PooledConnection[] p0, final PooledConnection p1) throws Exception;
}
