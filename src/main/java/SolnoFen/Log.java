package SolnoFen;

import java.io.PrintStream;

/**
 * A connection's log: lines at or below its verbosity (1 errors ... 3 verbose) are printed, each
 * a prefix and a message whose {0}, {1}, ... take the arguments.
 */
public class Log
{
    private final PrintStream out;
    private final int verbosity;

    public Log(PrintStream out, int verbosity) {
        this.out = out;
        this.verbosity = verbosity;
    }

    public void write(int level, String prefix, String message, String[] args) {
        if (level <= verbosity) out.println(prefix + StringUtils.format(message, args));
    }
}
