/*
 * Checks StreamDecryptor against data sealed by the JDK's Cipher, laid out as the IV followed by
 * the ciphertext. The data arrives as Base64 text fed in pieces, as an InputStream, or is sent to
 * a listener. Each test calls begin with an optional listener, the key in a ByteBuilder and an
 * algorithm name. It then calls process and finish for text, or decryptStream for a stream. Keys,
 * IVs and plaintext come from seeded Random.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/** IV-prefixed AES (CBC, GCM) and DES data, as Base64 text or a stream. */
class StreamDecryptorTest
{
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** IV then ciphertext, as the JDK's Cipher writes it. */
    private static byte[] sealed(String transformation, String alg, byte[] key, byte[] iv, byte[] plain) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        // GCM needs the 128-bit tag length with its IV; the CBC transformations take a plain
        // IvParameterSpec.
        AlgorithmParameterSpec spec = transformation.contains("GCM") ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), spec);
        // For GCM, doFinal appends the 16-byte tag after the ciphertext, so the tag ends up at the
        // very end of the sealed bytes.
        return ByteSlicer.concat(iv, c.doFinal(plain));
    }

    private static ByteBuilder key(byte[] k) {
        ByteBuilder b = new ByteBuilder();
        b.append(k);
        return b;
    }

    @Test
    void decryptsAesCbcBase64TextFedInPieces() throws Exception {
        byte[] plain = bytes(1000, 1);
        byte[] k = bytes(16, 2);
        // 1000 bytes pad to 1008 in CBC; with the 16-byte IV that makes 1024 bytes, or 1368 Base64
        // characters.
        String text = Base64.getEncoder().encodeToString(sealed("AES/CBC/PKCS5Padding", "AES", k, bytes(16, 3), plain));
        StreamDecryptor d = new StreamDecryptor();
        d.begin(null, key(k), "AES");
        // 8 characters are 6 bytes: the IV is completed over several pieces.
        d.process(text.substring(0, 8));
        // 20 characters decode to only 15 bytes, still one short of the 16-byte IV. Every cut
        // falls on a 4-character boundary.
        d.process(text.substring(8, 20));
        d.process(text.substring(20, 400));
        d.process(text.substring(400));
        d.finish();
        assertArrayEquals(plain, d.getResult());
    }

    @Test
    void decryptsAes256GcmFromAStreamAndRejectsATamperedTag() throws Exception {
        byte[] plain = bytes(20000, 4);
        byte[] k = bytes(32, 5);
        byte[] data = sealed("AES/GCM/NoPadding", "AES", k, bytes(12, 6), plain);
        StreamDecryptor d = new StreamDecryptor();
        // A 32-byte key matches AES-256, and the 12-byte IV is the GCM size the sealed helper was
        // given.
        d.begin(null, key(k), "AES256-GCM");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.decryptStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(plain, out.toByteArray());

        // The last byte belongs to the GCM tag, so the flip must fail authentication with a
        // DriverException. begin is called again to reset the decryptor before the second run.
        data[data.length - 1] ^= 1;
        d.begin(null, key(k), "AES256-GCM");
        byte[] tampered = data;
        assertThrows(DriverException.class, () -> d.decryptStream(new ByteArrayInputStream(tampered), new ByteArrayOutputStream()));
    }

    @Test
    void decryptsAesCbcFromAStreamThatGivesFewBytesARead() throws Exception {
        byte[] plain = bytes(3000, 9);
        byte[] k = bytes(16, 10);
        byte[] data = sealed("AES/CBC/PKCS5Padding", "AES", k, bytes(16, 11), plain);
        // Reads of at most 5 bytes, as a network stream may give.
        java.io.InputStream in = new java.io.FilterInputStream(new ByteArrayInputStream(data)) {
            // With 5-byte reads, the 16-byte IV alone arrives over four calls, so the decryptor
            // must gather it across reads.
            public int read(byte[] b, int off, int len) throws java.io.IOException { return super.read(b, off, Math.min(len, 5)); }
        };
        StreamDecryptor d = new StreamDecryptor();
        d.begin(null, key(k), "AES");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.decryptStream(in, out);
        assertArrayEquals(plain, out.toByteArray());
    }

    @Test
    void decryptsDesTextToTheListener() throws Exception {
        // DES takes an 8-byte key and an 8-byte IV.
        byte[] k = bytes(8, 7);
        byte[] plain = "DES text for the listener".getBytes(StandardCharsets.UTF_8);
        StringBuilder received = new StringBuilder();
        CryptoListener listener = new CryptoListener() {
            public LogOutput getLogger() { return null; }
            public void onData(int kind, String text) { received.append(text); }
        };
        StreamDecryptor d = new StreamDecryptor();
        d.begin(listener, key(k), "DES");
        d.process(Base64.getEncoder().encodeToString(sealed("DES/CBC/PKCS5Padding", "DES", k, bytes(8, 8), plain)));
        d.finish();
        // With a listener, the text goes to onData and getResult is expected to stay empty.
        assertEquals(new String(plain, StandardCharsets.UTF_8), received.toString());
        assertEquals(0, d.getResult().length);
    }
}
