package SolnoFen;

/**
 * The log of one connection: lines of at most its log level go to the file its "Logfile"
 * property names, if any.
 */
public class Log
{
    private final Connection2 connection;

    public Log(Connection2 connection) {
        this.connection = connection;
    }

    public void log(int level, String source, String message) {
        log(level, source, message, null);
    }

    /** Writes message, its {0}, {1}, ... filled from args, under the given source tag. */
    public void log(int level, String source, String message, String[] args) {
        String file = this.connection.getProperty("Logfile");
        if (!StringUtils.isNullOrEmpty(file) && level <= this.connection.getLogLevel()) {
            Logger.getLogger(file).log(level, StringUtils.isNullOrEmpty(source) ? message : "[" + source + "] " + message, args);
        }
    }
}
