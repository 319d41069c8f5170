package SolnoFen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Appends timestamped lines to the log a "Logfile" setting names, through a LogFileWriter: the
 * setting's folder and name (without ".log") make its pattern, so the file is app.log, or
 * app-2.log where app.log is already taken.
 */
public class Logger
{
    private static final ConcurrentHashMap<String, Logger> LOGGERS = new ConcurrentHashMap<String, Logger>();

    private final String file;
    private LogFileWriter writer;

    private Logger(String file) {
        this.file = file;
    }

    public static Logger getLogger(String file) {
        return LOGGERS.computeIfAbsent(file == null ? "" : file, Logger::new);
    }

    public void log(int level, String message, String[] args) {
        log(level, StringUtils.format(message, args));
    }

    public synchronized void log(int level, String message) {
        if (StringUtils.isNullOrEmpty(this.file)) return;
        try {
            if (this.writer == null) {
                File f = new File(this.file).getAbsoluteFile();
                String name = f.getName();
                LogFileWriter w = new LogFileWriter(null);
                w.setBaseName(f.getParent());
                w.setFileNamePattern(name.toLowerCase().endsWith(".log") ? name.substring(0, name.length() - 4) : name);
                w.open();
                this.writer = w;
            }
            this.writer.writeText(".log", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + message + "\r\n");
        } catch (DriverException e) {
            // A log that cannot be written does not stop the work it records.
        }
    }
}
