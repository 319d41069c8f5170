/*
 * Writes log text and raw bytes to files under a directory and copies them to an optional
 * FileSink. Until open succeeds, activePath is empty and writes reach only the sink. open expands
 * the base name into a directory, creates it, and reserves a uniquely named ".log" file under a
 * lock shared by all instances; from then on, each write appends to activePath plus its suffix.
 * Names may contain %Timestamp%, %Date%, %date:format% and sink-supplied variables. resolveLogPath
 * gives a per-suffix path, falling back to a timestamped name in the temporary directory before
 * opening.
 */
package SolnoFen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class LogFileWriter implements LogOutput
{
    /**
     * Shared by every instance, so file reservation in open and the timestamp counter in
     * resolveLogPath are serialized across all writers in this process.
     */
    private static Object lock;
    /**
     * Path of the reserved log file without extension; empty means not open. Suffixes such as
     * ".log" are appended to it.
     */
    private String activePath;
    private String directory;
    private String baseName;
    private boolean enabled;
    private String fileNamePattern;
    private boolean deleteOnStart;
    private FileSink sink;
    /**
     * Last timestamp handed out by resolveLogPath and how often it repeated, so names made within
     * one millisecond stay distinct.
     */
    private static String lastTimestamp;
    private static int sequenceCounter;
    
    public static String currentTimestamp() {
        return DateTime.formatCurrent("yyyy-MM-dd-HH-mm-ss-SSS");
    }
    
    public static String compactTimestamp() {
        return DateTime.formatCurrent("yyyyMMddHHmmss");
    }
    
    public static String formatTimestamp(final String pattern) {
        if (pattern == null || pattern.trim().length() == 0) {
            return compactTimestamp();
        }
        return DateTime.formatCurrent(pattern);
    }
    
    public LogFileWriter(final FileSink sink) {
        this.activePath = "";
        this.directory = "";
        this.baseName = "";
        this.enabled = false;
        this.fileNamePattern = "%Timestamp%";
        this.deleteOnStart = false;
        this.sink = null;
        this.sink = sink;
    }
    
    public void reset() {
        this.activePath = "";
    }
    
    public boolean isOpen() {
        return !this.activePath.equals("");
    }
    
    public boolean hasNoBaseName() {
        return this.baseName.length() == 0;
    }
    
    public String getActivePath() {
        return this.activePath;
    }
    
    /**
     * Before open, this is the unexpanded base name. Afterwards it is the directory that open
     * stored, expanded but not made canonical.
     */
    public String getOutputPath() {
        if (this.isOpen()) {
            return this.directory;
        }
        return this.baseName;
    }
    
    public void setDirectory(final String directory) {
        this.directory = directory;
    }
    
    public String getBaseName() {
        return this.baseName;
    }
    
    public void setBaseName(final String baseName) {
        this.baseName = baseName;
    }
    
    public String getFileNamePattern() {
        return this.fileNamePattern;
    }
    
    public void setFileNamePattern(final String fileNamePattern) {
        this.fileNamePattern = fileNamePattern;
    }
    
    public boolean isDeleteOnStart() {
        return this.deleteOnStart;
    }
    
    public void setDeleteOnStart(final boolean deleteOnStart) {
        this.deleteOnStart = deleteOnStart;
    }
    
    public void writeText(final String suffix, final String text) throws DriverException {
        // Null or empty text is dropped. Otherwise the full bytes go to the file, while the sink
        // copy is marked as text so surrounding line breaks are trimmed for it.
        if (text == null || text.length() == 0) {
            return;
        }
        final byte[] bytes = ByteSlicer.toBytes(text);
        this.appendToFile(suffix, bytes, 0, bytes.length);
        this.dispatchToSink(suffix, bytes, 0, bytes.length, true);
    }
    
    public void writeBytes(final String suffix, final byte[] data) throws DriverException {
        this.writeRange(suffix, data, 0, data.length);
    }
    
    public void writeRange(final String suffix, final byte[] data, final int offset, final int length) throws DriverException {
        if (data == null || offset >= data.length || length <= 0) {
            return;
        }
        // Clamps the length to the bytes left after offset: for 10 bytes, offset 6 and length 8,
        // only bytes 6 to 9 are written.
        final int min = Math.min(data.length - offset, length);
        if (min <= 0) {
            return;
        }
        this.appendToFile(suffix, data, offset, min);
        this.dispatchToSink(suffix, data, offset, min, false);
    }
    
    public void open() throws DriverException {
        // The base name is a pattern too; its expansion becomes the directory.
        this.directory = this.expandPattern(this.sink, this.baseName);
        String dir = this.directory;
        try {
            dir = new File(dir).getCanonicalPath();
            if (!dir.endsWith("" + File.separatorChar)) {
                dir += File.separatorChar;
            }
            // mkdirs leaves an existing directory as it is. If it cannot create one, the failure
            // surfaces as an IOException when the file is created below.
            new File(dir).mkdirs();
        }
        catch (Exception ex) {
            throw new DriverException(701, "Cannot create log directory \"" + dir + "\": " + DriverException.describe(ex));
        }
        String fileNamePattern = this.fileNamePattern;
        if (fileNamePattern == null || fileNamePattern.length() <= 0) {
            fileNamePattern = "%Timestamp%";
        }
        String basePath = dir + this.expandPattern(this.sink, fileNamePattern);
        // The existence check and createNewFile run under the shared lock, so two writers in this
        // process cannot reserve the same name. createNewFile leaves an empty file that holds the
        // name.
        synchronized (LogFileWriter.lock) {
            final File file = new File(basePath + ".log");
            try {
                // fall back to a numbered name when the plain one is taken
                if (file.exists() || !file.createNewFile()) {
                    // Numbered names run from -2 to -2000. If "x.log" and "x-2.log" exist,
                    // "x-3.log" is created and activePath becomes "x-3"; past 2000, open fails.
                    int n = 2;
                    boolean created = false;
                    for (; n <= 2000; ++n) {
                        final File file2 = new File(basePath + "-" + n + ".log");
                        if (!file2.exists() && file2.createNewFile()) {
                            created = true;
                            break;
                        }
                    }
                    if (!created) {
                        throw new DriverException(701, "Cannot create log file in directory \"" + dir + "\": access denied or too many duplicate logs detected.");
                    }
                    basePath = basePath + "-" + n;
                }
            }
            catch (IOException ex) {
                throw new DriverException(701, "Cannot create log file in directory \"" + dir + "\": " + DriverException.describe(ex));
            }
        }
        this.activePath = basePath;
        // The reserved file is deleted but activePath keeps its name, so the next append with
        // ".log" creates the file again. Files with other suffixes are not touched.
        if (this.deleteOnStart) {
            try {
                new File(this.activePath + ".log").delete();
            }
            catch (Exception ex) {}
        }
    }
    
    public String resolveLogPath(final String suffix) {
        // Once open, every path shares the log file's base; before that, a name is made in the
        // temporary directory.
        if (!this.activePath.equals("")) {
            return this.activePath + suffix;
        }
        synchronized (LogFileWriter.lock) {
            String timestamp = currentTimestamp();
            // Within one millisecond, later calls add a counter: timestamp T gives T, then T1,
            // then T2. A new timestamp resets the counter and is remembered.
            if (timestamp.equals(LogFileWriter.lastTimestamp)) {
                ++LogFileWriter.sequenceCounter;
                timestamp = timestamp + LogFileWriter.sequenceCounter;
            }
            else {
                LogFileWriter.lastTimestamp = timestamp;
                LogFileWriter.sequenceCounter = 0;
            }
            return StringUtils.combinePath(StringUtils.getTempPath(), timestamp + suffix);
        }
    }
    
    private String expandPattern(final FileSink fileSink, final String pattern) {
        // Patterns shorter than two characters cannot hold a %name% and are returned unchanged,
        // null included.
        if (pattern == null || pattern.length() <= 1) {
            return pattern;
        }
        final StringBuffer sb = new StringBuffer();
        final StringBuffer nameBuffer = new StringBuffer();
        boolean inName = false;
        final char[] charArray = pattern.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            final char c = charArray[i];
            if (inName) {
                if (c == '%') {
                    inName = false;
                    final String name = nameBuffer.toString();
                    nameBuffer.setLength(0);
                    // Names match case-insensitively. For "date:", the format after the
                    // five-character prefix keeps its original case.
                    if (name.equalsIgnoreCase("Timestamp")) {
                        sb.append(currentTimestamp());
                    }
                    else if (name.equalsIgnoreCase("Date")) {
                        sb.append(DateTime.formatCurrent("yyyy-MM-dd"));
                    }
                    else if (name.toLowerCase().startsWith("date:")) {
                        sb.append(DateTime.formatCurrent(name.substring(5)));
                    }
                    else {
                        // When the sink supplies the variable it has already appended the value,
                        // so the scan just continues.
                        if (fileSink != null && fileSink.appendVariable(sb, name)) {
                            continue;
                        }
                        // An unknown name is written back with its opening percent, and the
                        // closing percent starts a new name. With the end handling below, "%Foo%x"
                        // with no sink value comes out as "%Foo%x".
                        sb.append('%' + name);
                        inName = true;
                    }
                }
                else {
                    nameBuffer.append(c);
                }
            }
            else if (c == '%') {
                inName = true;
            }
            else {
                sb.append(c);
            }
        }
        // A name left open at the end is restored literally: "a%b" yields "a", then "%", then "b".
        if (inName) {
            sb.append('%');
        }
        if (nameBuffer.length() > 0) {
            sb.append(nameBuffer.toString());
        }
        return sb.toString();
    }
    
    private String normalizeExtension(final String suffix) {
        // Sink names drop a leading dot and are upper case: ".log" becomes "LOG".
        if (suffix.charAt(0) == '.') {
            return suffix.substring(1).toUpperCase();
        }
        return suffix.toUpperCase();
    }
    
    private void appendToFile(final String suffix, final byte[] data, final int offset, final int length) {
        // Before open, nothing is written to disk.
        if (this.activePath.length() == 0) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // Each write opens the file in append mode and closes it again, so no handle stays
            // open between writes and a missing file is created. A failure raises DriverException
            // 701, while close errors are ignored.
            fileOutputStream = new FileOutputStream(this.activePath + suffix, true);
            fileOutputStream.write(data, offset, length);
        }
        catch (Exception ex) {
            throw new DriverException(701, "Unable to write log file " + this.activePath + ": " + DriverException.describe(ex));
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
    
    private void dispatchToSink(final String suffix, final byte[] data, int offset, int length, final boolean isText) {
        if (this.sink == null) {
            return;
        }
        // Only text is trimmed. With NL as the two-byte NEWLINE pair, NL abc NL NL first loses its
        // front pair, then its end pairs one at a time, leaving offset 2 and length 3. Text made
        // only of breaks sends nothing.
        if (isText) {
            // strip leading and trailing two-byte line breaks
            while (length >= 2) {
                if (data[offset] == ByteConstants.NEWLINE[0] && data[offset + 1] == ByteConstants.NEWLINE[1]) {
                    offset += 2;
                    length -= 2;
                }
                else {
                    if (data[offset + length - 2] != ByteConstants.NEWLINE[0] || data[offset + length - 1] != ByteConstants.NEWLINE[1]) {
                        break;
                    }
                    length -= 2;
                }
            }
            if (length <= 0) {
                return;
            }
        }
        // The array is passed as it is when the range covers all of it; otherwise the range is
        // copied into a new array of exactly that length.
        if (offset == 0 && length == data.length) {
            this.sink.write(this.normalizeExtension(suffix), data);
        }
        else {
            final byte[] range = new byte[length];
            System.arraycopy(data, offset, range, 0, length);
            this.sink.write(this.normalizeExtension(suffix), range);
        }
    }
    
    @Override
    public void writeDataFile(final String suffix, final byte[] data, final int offset, final int length) {
        // The suffix becomes ".dat" + suffix. For example, ".x" is named DAT.X at the sink.
        this.writeRange(".dat" + suffix, data, offset, length);
    }
    
    @Override
    public void writeLogBytes(final String suffix, final byte[] data, final int offset, final int length) {
        this.writeRange(suffix, data, offset, length);
    }
    
    @Override
    public boolean isEnabled() {
        // Only reports the flag set through setEnabled; the write methods here do not check it.
        return this.enabled;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Every event is discarded, and getLogLevel always reports 0.
     */
    @Override
    public void logEvent(final int level, final String source, final String message) {
    }
    
    @Override
    public int getLogLevel() {
        return 0;
    }
    
    static {
        LogFileWriter.lock = new Object();
        LogFileWriter.lastTimestamp = "";
        LogFileWriter.sequenceCounter = 0;
    }
}
