package SolnoFen;

/**
 * Where a component's log goes: log and data files, and events at a log level (1 errors, 2 debug,
 * 3 trace).
 */
interface LogOutput
{
    void writeDataFile(String suffix, byte[] data, int offset, int length);

    void writeLogBytes(String suffix, byte[] data, int offset, int length);

    boolean isEnabled();

    void logEvent(int level, String source, String message);

    int getLogLevel();
}
