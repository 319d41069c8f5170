package SolnoFen;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.zip.GZIPOutputStream;

/**
 * Writes the rows of a batch as gzip parts for a stage: a part is closed at the end of the row
 * that brings its text to the part limit (no limit when it is 0 or less).
 */
public class StageChunkWriter
{
    private final int partLimit;
    private final LinkedList<ByteStreamBuffer> parts = new LinkedList<ByteStreamBuffer>();
    private ByteArrayOutputStream part;
    private GZIPOutputStream gzip;
    private long written;

    public StageChunkWriter(int partLimit, Connection2 connection) {
        this.partLimit = partLimit;
    }

    /** rowEnd is true with the record delimiter that ends a row. */
    public void write(byte[] data, boolean rowEnd) throws CoreException {
        try {
            writePart(data, rowEnd);
        } catch (java.io.IOException e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }
    }

    private void writePart(byte[] data, boolean rowEnd) throws java.io.IOException {
        if (this.gzip == null) {
            this.part = new ByteArrayOutputStream();
            this.gzip = new GZIPOutputStream(this.part);
            this.written = 0;
        }
        this.gzip.write(data);
        this.written += data.length;
        if (rowEnd && this.partLimit > 0 && this.written >= this.partLimit)
            closePart();
    }

    public void finish() throws CoreException {
        try {
            if (this.gzip != null)
                closePart();
        } catch (java.io.IOException e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }
    }

    /** The finished parts not taken yet. */
    public int getPartCount() {
        return this.parts.size();
    }

    /** The next finished part, or null when none is left. */
    public ByteStreamBuffer nextChunk() {
        return this.parts.poll();
    }

    private void closePart() throws java.io.IOException {
        this.gzip.close();
        this.parts.add(new ByteStreamBuffer(this.part.toByteArray()));
        this.gzip = null;
    }
}
