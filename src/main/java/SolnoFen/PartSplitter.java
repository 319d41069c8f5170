/*
 * Splits a byte stream across numbered files basePath~0, basePath~1, ..., opening the next part
 * only when bytes arrive and the current one is full. getParts lists the paths in order and
 * getTotalSize counts every byte written.
 */
package SolnoFen;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes what it is given into part files of at most partSize bytes each, named after the file
 * they come from: "data.csv~0", "data.csv~1", ...
 */
public class PartSplitter extends OutputStream
{
    private final String basePath;
    private final int partSize;
    private final ArrayList<String> parts = new ArrayList<String>();
    private OutputStream current;
    private int written;
    private long totalSize;

    public PartSplitter(String basePath, int partSize) {
        this.basePath = basePath;
        this.partSize = partSize;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        while (length > 0) {
            if (this.current == null || this.written == this.partSize) {
                if (this.current != null) this.current.close();
                String part = this.basePath + "~" + this.parts.size();
                this.parts.add(part);
                this.current = new FileOutputStream(part);
                this.written = 0;
            }
            // With partSize 100, one 250-byte write fills ~0 and ~1 with 100 bytes each and leaves
            // 50 in ~2.
            int n = Math.min(length, this.partSize - this.written);
            this.current.write(data, offset, n);
            this.written += n;
            this.totalSize += n;
            offset += n;
            length -= n;
        }
    }

    @Override
    public void close() throws IOException {
        // Closing ends the current part only; a later write starts a further part file.
        if (this.current != null) this.current.close();
        this.current = null;
    }

    public long getTotalSize() { return this.totalSize; }
    public ArrayList<String> getParts() { return this.parts; }
}
