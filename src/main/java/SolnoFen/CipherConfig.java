package SolnoFen;

/**
 * The settings of one CCM call: the key and the first counter block. getEncryptor and
 * getDecryptor give the counter-mode cipher over them (counter mode decrypts by encrypting the
 * same counters again). As a BlockCipher of its own it serves the CBC-MAC stream.
 */
public class CipherConfig extends BlockCipher
{
    private byte[] key;
    private byte[] iv;
    private int tagSize;
    private int lengthSize;

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void setTagSize(int tagSize) {
        this.tagSize = tagSize;
    }

    public void setLengthSize(int lengthSize) {
        this.lengthSize = lengthSize;
    }

    /** In bits. */
    public int getBlockSize() {
        return getBlockBits();
    }

    public BlockCipher getEncryptor() throws CipherException {
        BlockCipher ctr = new BlockCipher();
        ctr.setMode(MODE_CTR);
        ctr.createEngine(this.key, this.iv);
        return ctr;
    }

    public BlockCipher getDecryptor() throws CipherException {
        return getEncryptor();
    }
}
