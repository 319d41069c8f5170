package SolnoFen;

/**
 * Writes progress lines to a connection's log.
 */
public class ProgressLogger
{
    public static void log(Connection2 connection, int level, String message) {
        if (connection != null) connection.getLog().log(level, "", message, null);
    }
}
