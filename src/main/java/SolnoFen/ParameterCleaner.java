package SolnoFen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Brings exported key components to their shortest unsigned form, and digests identifiers.
 */
public class ParameterCleaner
{
    public static void clean(DsaParameters parameters) {
        parameters.a = trim(parameters.a);
        parameters.b = trim(parameters.b);
        parameters.c = trim(parameters.c);
        parameters.d = trim(parameters.d);
        parameters.f = trim(parameters.f);
    }

    private static byte[] trim(byte[] value) {
        return value == null ? null : KeyFormatUtil.trimLeadingZeros(value);
    }

    /** The digest of data with the named algorithm (such as "MD5" or "SHA-256"). */
    public static byte[] hash(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
