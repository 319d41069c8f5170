package SolnoFen;

/**
 * Base of the authenticated ciphers, with the parameters of one call.
 */
public abstract class AbstractCipher
{
    protected AbstractCipher() throws CryptoException {
    }

    /** Key, nonce and additional data in; the tag (macLength bytes of mac) in or out. */
    public static class Params
    {
        public byte[] key;
        public byte[] nonce;
        public byte[] mac;
        public int macLength;
        public byte[] aad;
    }
}
