package SolnoFen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of identifiers.
 */
public class ParameterCleaner
{
    /** The digest of data with the named algorithm (such as "MD5" or "SHA-256"). */
    public static byte[] hash(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
