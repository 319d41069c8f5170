/*
 * Holds one SHA-256 MessageDigest that update feeds with UTF-8 text. digest returns the hex of
 * everything fed since the last digest, and the MessageDigest then starts over.
 */
package SolnoFen;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A SHA-256 digest of the texts given, in order, as hexadecimal.
 */
public class Hasher
{
    private final MessageDigest digest;

    public Hasher() {
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new DriverException(e, e.getMessage());
        }
    }

    public void update(String text) {
        this.digest.update(text.getBytes(StandardCharsets.UTF_8));
    }

    public String digest() {
        return StringUtils.toText(StringUtils.encodeHex(this.digest.digest(), false));
    }
}
