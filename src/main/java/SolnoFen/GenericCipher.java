package SolnoFen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts with javax.crypto in CBC mode with PKCS#5 padding, or in GCM (mode 6): key and IV
 * first, then chunks through transform (the last one with last set) or a whole stream through
 * run. This default cipher is Triple DES; AesCipher and DesCipher set their own algorithm.
 */
class GenericCipher
{
    public static final int MODE_GCM = 6;

    protected String algorithm = "DESede";
    /** In bits; the key is cut or zero-filled to it. 0 takes the key as it is. */
    protected int keySize;
    protected int mode;
    protected int tagLength = 128;
    private byte[] key;
    private byte[] iv;
    private InputStream input;
    private OutputStream output;
    private Cipher cipher;

    GenericCipher(CryptoListener listener, Object syncRoot) {
    }

    public void setKey(byte[] key) {
        this.key = key;
        this.cipher = null;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
        this.cipher = null;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public byte[] transform(byte[] data, boolean last) {
        try {
            if (this.cipher == null) {
                this.cipher = Cipher.getInstance(this.algorithm + (this.mode == MODE_GCM ? "/GCM/NoPadding" : "/CBC/PKCS5Padding"));
                AlgorithmParameterSpec spec = this.mode == MODE_GCM ? new GCMParameterSpec(this.tagLength, this.iv) : new IvParameterSpec(this.iv);
                byte[] k = this.keySize > 0 ? Arrays.copyOf(this.key, this.keySize / 8) : this.key;
                this.cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, this.algorithm), spec);
            }
            byte[] out = last ? this.cipher.doFinal(data) : this.cipher.update(data);
            return out == null ? new byte[0] : out;
        }
        catch (GeneralSecurityException e) {
            throw new DriverException(e, "Cannot decrypt: " + e.getMessage());
        }
    }

    /** Decrypts all of the input stream to the output stream. */
    public void run() throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = this.input.read(buffer)) != -1) {
            this.output.write(transform(Arrays.copyOf(buffer, n), false));
        }
        this.output.write(transform(new byte[0], true));
    }
}
