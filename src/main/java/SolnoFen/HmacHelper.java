/*
 * Builds the JCA Mac name from the algorithm, so "sha-256" becomes HmacSHA256, then keys the Mac
 * and runs it over the data.
 */
package SolnoFen;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Keyed hashes: hmac(key, data, "SHA256") is HMAC-SHA256. */
public class HmacHelper
{
    public static byte[] hmac(byte[] key, byte[] data, String algorithm) throws Exception {
        String name = "Hmac" + algorithm.toUpperCase().replace("-", "");
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(key, name));
        return mac.doFinal(data);
    }
}
