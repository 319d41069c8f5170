package SolnoFen;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends timestamped lines to one log file.
 */
public class Logger
{
    private final String file;

    private Logger(String file) {
        this.file = file;
    }

    public static Logger getLogger(String file) {
        return new Logger(file);
    }

    public void log(int level, String message, String[] args) {
        log(level, StringUtils.format(message, args));
    }

    public void log(int level, String message) {
        if (StringUtils.isNullOrEmpty(this.file)) return;
        String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + message + System.lineSeparator();
        synchronized (Logger.class) {
            try (FileOutputStream out = new FileOutputStream(this.file, true)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A log that cannot be written does not stop the work it records.
            }
        }
    }
}
