/*
 * Builds a javax.crypto AES cipher from the settings held when createEngine runs, so setDirection
 * and setMode must be called before it, and processBlock and doFinal need an engine made first.
 */
package SolnoFen;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode (3, the default) or counter mode (4), without padding. Direction 1 encrypts and
 * 2 decrypts, as in javax.crypto.Cipher. processBlock and doFinal run through the engine that
 * createEngine made last.
 */
public class BlockCipher
{
    public static final int MODE_CBC = 3;
    public static final int MODE_CTR = 4;

    private int direction = Cipher.ENCRYPT_MODE;
    private int mode = MODE_CBC;
    private CipherEngine engine;

    public int getBlockBits() {
        return 128;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public CipherEngine createEngine(byte[] key, byte[] iv) throws CipherException {
        try {
            // Any mode other than 4 selects CBC; with NoPadding, CBC input must come in whole
            // 16-byte blocks, while CTR takes any length.
            Cipher cipher = Cipher.getInstance(this.mode == MODE_CTR ? "AES/CTR/NoPadding" : "AES/CBC/NoPadding");
            cipher.init(this.direction, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            this.engine = new CipherEngine(cipher);
            return this.engine;
        }
        catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherException(e.toString());
        }
    }

    public int processBlock(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception {
        return this.engine.processBlock(in, offset, length, out, outOffset);
    }

    public byte[] doFinal(byte[] in, int offset, int length) throws Exception {
        return this.engine.finalizeBlock(in, offset, length);
    }
}
