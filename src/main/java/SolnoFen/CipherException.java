package SolnoFen;

/**
 * The error of the block streams (EncryptedOutputStream); a kind of CryptoException, so the
 * cipher methods that declare CryptoException pass it on.
 */
public class CipherException extends CryptoException
{
    public CipherException(String message) {
        super(message);
    }
}
