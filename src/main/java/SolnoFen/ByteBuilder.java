package SolnoFen;

import java.util.Arrays;

/**
 * A growable byte buffer.
 */
public class ByteBuilder
{
    private byte[] data = new byte[64];
    private int length;

    public void append(byte[] bytes, int offset, int count) {
        if (this.length + count > this.data.length) {
            this.data = Arrays.copyOf(this.data, Math.max(this.data.length * 2, this.length + count));
        }
        System.arraycopy(bytes, offset, this.data, this.length, count);
        this.length += count;
    }

    public void append(byte[] bytes) {
        if (bytes != null) append(bytes, 0, bytes.length);
    }

    /** Appends the first count bytes. */
    public void appendPart(byte[] bytes, int count) {
        append(bytes, 0, count);
    }

    /** Replaces the content with the first count bytes. */
    public void setBytes(byte[] bytes, int count) {
        clear();
        append(bytes, 0, count);
    }

    public byte[] getBytes() {
        return Arrays.copyOf(this.data, this.length);
    }

    public byte[] toByteArray() {
        return getBytes();
    }

    public int getLength() {
        return this.length;
    }

    /** Drops count bytes from offset on; the bytes after them move up. */
    public void remove(int offset, int count) {
        System.arraycopy(this.data, offset + count, this.data, offset, this.length - offset - count);
        this.length -= count;
    }

    public void clear() {
        this.length = 0;
    }
}
