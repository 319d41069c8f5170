package SolnoFen;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Inflates raw deflate data (no zlib header, as in ZIP and GZIP) fed to it in pieces. Bytes that
 * follow the end of the deflate data stay for takeRemaining, such as a GZIP footer.
 */
public class StreamDecoder
{
    private final Inflater inflater = new Inflater(true);
    private byte[] input = new byte[0];
    private int inputEnd;
    private boolean inputEnded;

    /** The bytes are used in place until the decoder needs input again. */
    public void feed(byte[] data, int offset, int length) {
        this.input = data;
        this.inputEnd = offset + length;
        this.inflater.setInput(data, offset, length);
    }

    public void endOfInput() {
        this.inputEnded = true;
    }

    public int decode(byte[] dest, int offset, int length) throws IOException {
        if (this.inputEnded && !this.inflater.finished() && this.inflater.needsInput()) {
            throw new EOFException("Unexpected end of compressed data.");
        }
        try {
            return this.inflater.inflate(dest, offset, length);
        }
        catch (DataFormatException e) {
            throw new ZipException(e.getMessage());
        }
    }

    public boolean isFinished() {
        return this.inflater.finished();
    }

    public boolean needsInput() {
        return this.inflater.needsInput();
    }

    /** Takes up to count of the bytes fed after the end of the deflate data. */
    public byte[] takeRemaining(int count) {
        int remaining = this.inflater.getRemaining();
        int n = Math.min(count, remaining);
        byte[] taken = ByteSlicer.slice(this.input, this.inputEnd - remaining, n);
        this.inflater.setInput(this.input, this.inputEnd - remaining + n, remaining - n);
        return taken;
    }
}
