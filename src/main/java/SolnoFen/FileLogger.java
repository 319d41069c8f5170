package SolnoFen;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.LocalDateTime;

/**
 * The ODBC core's log: lines of at most its level appended to one file, buffered up to bufferSize
 * characters and written out at once when a line is more than timeout seconds after the last write.
 */
public class FileLogger extends Log
{
    /** The last one opened; the handles trace through it. */
    public static FileLogger current;

    private final int level;
    private final long timeoutMillis;
    private final Writer out;
    private long lastFlush = System.currentTimeMillis();

    public FileLogger(String file, int level, int timeout, int bufferSize) throws IOException {
        super(null);
        this.level = level;
        this.timeoutMillis = timeout * 1000L;
        this.out = new java.io.BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8), Math.max(1, bufferSize));
        current = this;
    }

    @Override
    public synchronized void log(int level, String source, String message, String[] args) {
        if (level > this.level) return;
        try {
            this.out.write(LocalDateTime.now() + " " + (StringUtils.isEmpty(source) ? "" : "[" + source + "] ") + (args == null ? message : MessageFormat.format(message, (Object[]) args)) + System.lineSeparator());
            if (System.currentTimeMillis() - this.lastFlush >= this.timeoutMillis) {
                this.out.flush();
                this.lastFlush = System.currentTimeMillis();
            }
        } catch (IOException e) {
            // the log never fails the call it records
        }
    }
}
