package SolnoFen;

import javax.crypto.Cipher;

/**
 * One keyed run of a block cipher mode (javax.crypto): blocks go through processBlock, and
 * finalizeBlock ends the run with the last block, padded with zeros to the block size.
 */
public class CipherEngine
{
    private final Cipher cipher;
    private boolean finished;

    CipherEngine(Cipher cipher) {
        this.cipher = cipher;
    }

    public boolean isReady() {
        return !this.finished;
    }

    public int processBlock(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception {
        return this.cipher.update(in, offset, length, out, outOffset);
    }

    public byte[] finalizeBlock(byte[] in, int offset, int length) throws Exception {
        int blockBytes = this.cipher.getBlockSize();
        byte[] last = new byte[(length + blockBytes - 1) / blockBytes * blockBytes];
        System.arraycopy(in, offset, last, 0, length);
        this.finished = true;
        return this.cipher.doFinal(last);
    }
}
