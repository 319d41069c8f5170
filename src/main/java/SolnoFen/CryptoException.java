package SolnoFen;

/**
 * The checked error of the ciphers: a failed key, block or tag check.
 */
public class CryptoException extends Exception
{
    public CryptoException(String message) {
        super(message);
    }
}
