package SolnoFen;

/**
 * How often and how far apart a request that failed with a RetryableException is sent again:
 * the connection's "MaxRetries" (3 by default) and "RetryInterval" in milliseconds (1000).
 */
public class RetrySettings
{
    public static int getMaxRetries(Connection2 connection) {
        return connection == null ? 3 : connection.getInt("MaxRetries", 3);
    }

    public static int getRetryInterval(Connection2 connection) {
        return connection == null ? 1000 : connection.getInt("RetryInterval", 1000);
    }
}
