package SolnoFen;

/**
 * A stream of bytes cut into cipher blocks; result() ends the sequence and gives its last block.
 */
public abstract class BlockOutputStream
{
    protected int blockSize;

    public abstract void reset() throws CipherException;

    protected abstract void writeBytes(byte[] buffer, int offset, int length) throws CipherException;

    protected abstract byte[] finishBlock() throws CipherException;

    public void update(byte[] buffer, int offset, int length) throws CipherException {
        writeBytes(buffer, offset, length);
    }

    /** Writes the bytes; with an output array, also ends the sequence and copies its last block there. */
    public void writeBlock(byte[] buffer, int offset, int length, byte[] out, int outOffset) throws CipherException {
        writeBytes(buffer, offset, length);
        if (out != null) {
            byte[] last = finishBlock();
            System.arraycopy(last, 0, out, outOffset, last.length);
        }
    }

    public byte[] result() throws CipherException {
        return finishBlock();
    }
}
