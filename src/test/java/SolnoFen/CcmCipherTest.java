/*
 * Checks CcmCipher.crypt, which encrypts or decrypts a byte range in place and writes or checks
 * the tag in Params.mac. params builds the Params from hex strings. The tests cover fixed expected
 * outputs, a round trip on a sub-range, tag failure after one flipped bit, and the errors for a
 * bad nonce or tag buffer.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.Test;

/** AES-CCM in place, with EncryptedOutputStream's CBC-MAC. */
class CcmCipherTest
{
    private static final HexFormat HEX = HexFormat.of();

    /**
     * mac is sized to macLength so the tag buffer matches the requested length. One test later
     * swaps in a shorter buffer to trigger the tag error.
     */
    private static AbstractCipher.Params params(String key, String nonce, String aad, int macLength) {
        AbstractCipher.Params p = new AbstractCipher.Params();
        p.key = HEX.parseHex(key);
        p.nonce = HEX.parseHex(nonce);
        p.aad = HEX.parseHex(aad);
        p.macLength = macLength;
        p.mac = new byte[macLength];
        return p;
    }

    @Test
    void matchesTheNistSp800_38cExamples() throws Exception {
        AbstractCipher.Params p = params("404142434445464748494a4b4c4d4e4f", "10111213141516", "0001020304050607", 4);
        byte[] data = HEX.parseHex("20212223");
        // true encrypts: data is overwritten with ciphertext and p.mac is filled with the tag.
        CcmCipher.crypt(p, data, 0, data.length, true);
        // Ciphertext hex is followed by tag hex. Here 4 data bytes and a 4-byte tag give 8 plus 8
        // hex characters.
        assertEquals("7162015b" + "4dac255d", HEX.formatHex(data) + HEX.formatHex(p.mac));

        p = params("404142434445464748494a4b4c4d4e4f", "1011121314151617", "000102030405060708090a0b0c0d0e0f", 6);
        data = HEX.parseHex("202122232425262728292a2b2c2d2e2f");
        CcmCipher.crypt(p, data, 0, data.length, true);
        assertEquals("d2a1f0e051ea5f62081a7792073d593d" + "1fc64fbfaccd", HEX.formatHex(data) + HEX.formatHex(p.mac));
    }

    @Test
    void decryptsWhatItEncryptsAndAFlippedByteFailsTheTag() throws Exception {
        byte[] plain = new byte[1000];
        new Random(5).nextBytes(plain);
        // A 24-byte key, a 12-byte nonce and a 16-byte tag, unlike the first test.
        AbstractCipher.Params p = params("000102030405060708090a0b0c0d0e0f1011121314151617", "a0a3a59b0b76bea19c347505", "feedface", 16);
        // Encrypts 997 bytes in the middle of the array; the bytes around them stay.
        byte[] data = plain.clone();
        // Offset 2 and length 997 cover indices 2 to 998, so indices 0, 1 and 999 stay unchanged.
        CcmCipher.crypt(p, data, 2, 997, true);
        assertFalse(Arrays.equals(plain, data));
        assertEquals(plain[0], data[0]);
        assertEquals(plain[999], data[999]);
        byte[] sealed = data.clone();
        // p still holds the tag the encryption wrote, and decryption checks the range against it.
        CcmCipher.crypt(p, data, 2, 997, false);
        assertArrayEquals(plain, data);

        // sealed is the ciphertext copied before decrypting. Flipping one bit at index 500, inside
        // the range, must make the tag check fail.
        sealed[500] ^= 1;
        CryptoException e = assertThrows(CryptoException.class, () -> CcmCipher.crypt(p, sealed, 2, 997, false));
        assertTrue(e.getMessage().contains("Invalid Mac"), e.getMessage());
    }

    @Test
    void rejectsABadNonceOrTagBuffer() {
        // A 6-byte nonce is refused before any data is touched.
        AbstractCipher.Params p = params("404142434445464748494a4b4c4d4e4f", "101112131415", "", 8);
        assertEquals("Invalid nonce.", assertThrows(CryptoException.class, () -> CcmCipher.crypt(p, new byte[4], 0, 4, true)).getMessage());
        // A 7-byte nonce passes, so the next failure comes only from the 4-byte mac buffer not
        // matching macLength 8.
        p.nonce = HEX.parseHex("10111213141516");
        p.mac = new byte[4];
        assertEquals("Invalid parameter: tag.", assertThrows(CryptoException.class, () -> CcmCipher.crypt(p, new byte[4], 0, 4, true)).getMessage());
    }
}
