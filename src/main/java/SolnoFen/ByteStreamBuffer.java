package SolnoFen;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects the bytes of a response or a request body.
 */
public class ByteStreamBuffer extends ByteArrayOutputStream
{
    public ByteStreamBuffer() {
    }

    public ByteStreamBuffer(byte[] data) {
        super(data.length);
        write(data, 0, data.length);
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length) {
        super.write(data, offset, length);
    }

    public void append(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    public void append(byte[] data) {
        append(data, 0, data.length);
    }

    /** length bytes from offset. */
    public byte[] getBytes(int offset, int length) {
        return java.util.Arrays.copyOfRange(this.buf, offset, offset + length);
    }

    public byte[] getBytes() {
        return toByteArray();
    }
    public byte[] getContent() { return toByteArray(); }
    public byte[] getStream() { return toByteArray(); }
    public int getLength() { return size(); }
    /** The buffer itself; its first getLength() bytes are the content. */
    public byte[] getBuffer() { return this.buf; }

    /** The bytes collected as UTF-8 text; the buffer is emptied for the next response. */
    public String readString() {
        String s = new String(toByteArray(), StandardCharsets.UTF_8);
        reset();
        return s;
    }
}
