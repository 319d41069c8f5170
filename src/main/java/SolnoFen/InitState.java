package SolnoFen;

/**
 * The ODBC core's settings from its initialization string: log file, level, timeout and buffer
 * size, and a native library to load. Unknown names are kept as warnings.
 */
public class InitState
{
    public static InitState current;

    public Object connString;
    public String logFile;
    public int logLevel = 1;
    public int logTimeout;
    public int logBufferSize = 8192;
    public String nativeLibrary;
    public final StringBuilder warnings = new StringBuilder();

    /** False for a number that does not parse. */
    public boolean apply(String key, String value) {
        try {
            switch (key) {
                case "logfile": this.logFile = value; break;
                case "loglevel": this.logLevel = Integer.parseInt(value.trim()); break;
                case "logtimeout": this.logTimeout = Integer.parseInt(value.trim()); break;
                case "logbuffersize": this.logBufferSize = Integer.parseInt(value.trim()); break;
                case "nativelibrary": this.nativeLibrary = value; break;
                default: this.warnings.append("Unknown setting '").append(key).append("'. ");
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
