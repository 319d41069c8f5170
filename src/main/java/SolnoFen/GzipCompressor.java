package SolnoFen;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip-compresses the bytes written to it into an output stream, at the level set (0 to 9). Given
 * a file name, finish compresses that file instead, into the output stream or, without one, into
 * the archive at the input path.
 */
public class GzipCompressor
{
    private OutputStream output;
    private java.io.InputStream input;
    private int strategy = Deflater.DEFAULT_STRATEGY;
    private GZIPOutputStream gzip;
    private int level = Deflater.DEFAULT_COMPRESSION;
    private String fileName;
    private String archivePath;
    private boolean closeStream;

    public void setLevel(int level) { this.level = level; }
    /** Mode 0, the only one used, is compression. */
    public void setMode(int mode) { }
    public void setOutputStream(OutputStream output) { this.output = output; }
    public void setOutput(OutputStream output) { setOutputStream(output); }
    /** The bytes to compress, read whole by compress. */
    public void setInput(java.io.InputStream input) { this.input = input; }
    /** A Deflater strategy: 0 default, 1 filtered, 2 Huffman only. */
    public void setStrategy(int strategy) { this.strategy = strategy; }
    /** The file to compress when no input stream is set. */
    public void setFileName(String fileName) { this.fileName = fileName; }
    /** The archive written when no output stream is set. */
    public void setInputPath(String archivePath) { this.archivePath = archivePath; }
    /** "CloseStreamAfterCompress=true" closes the output once the file is compressed. */
    public void addOption(String option) {
        if (StringUtils.startsWith(option, "CloseStreamAfterCompress=", true)) {
            this.closeStream = StringUtils.parseBoolean(option.substring(option.indexOf('=') + 1), false);
        }
    }

    public void writeBytes(byte[] data, int offset, int length) throws CoreException {
        try {
            if (this.gzip == null) {
                final int lvl = this.level, strat = this.strategy;
                this.gzip = new GZIPOutputStream(this.output) { { def.setLevel(lvl); def.setStrategy(strat); } };
            }
            this.gzip.write(data, offset, length);
        } catch (IOException e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }
    }

    /** Compresses the input stream into the output. */
    public void compress() throws CoreException {
        try (java.io.InputStream in = this.input) {
            byte[] data = in.readAllBytes();
            writeBytes(data, 0, data.length);
        } catch (IOException e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }
        finish();
    }

    /** Writes the gzip trailer; the output stays open unless the options close it. */
    public void finish() throws CoreException {
        try {
            boolean opened = false;
            if (this.fileName != null && this.input == null) {
                byte[] data = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(this.fileName));
                if (this.output == null) { this.output = new java.io.FileOutputStream(this.archivePath); opened = true; }
                writeBytes(data, 0, data.length);
            }
            if (this.gzip == null) writeBytes(new byte[0], 0, 0);
            this.gzip.finish();
            if (this.fileName != null && this.input == null && (this.closeStream || this.archivePath != null)) this.output.close();
            if (opened) this.output = null;
        } catch (IOException e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }
    }

    /** Ready for the next output. */
    public void reset() {
        this.gzip = null;
    }

    public void close() {
        reset();
    }
}
