package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.*;
import java.util.Base64;
import javax.crypto.spec.OAEPParameterSpec;
import org.junit.jupiter.api.Test;

/** DSA keys as PEM, XML and parameters; the MGF1(SHA-1) identifier. */
class DsaKeyTest
{
    private static final KeyPair PAIR = generate();

    private static KeyPair generate() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
            g.initialize(2048);
            return g.generateKeyPair();
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DsaKey fromJdk() {
        DSAPrivateKey x = (DSAPrivateKey) PAIR.getPrivate();
        DSAParams p = x.getParams();
        DsaParameters k = new DsaParameters();
        k.a = p.getP().toByteArray();
        k.b = p.getQ().toByteArray();
        k.c = p.getG().toByteArray();
        k.d = ((DSAPublicKey) PAIR.getPublic()).getY().toByteArray();
        k.f = x.getX().toByteArray();
        DsaKey key = new DsaKey();
        key.importParameters(k);   // drops the sign bytes
        return key;
    }

    private static byte[] pemBody(String pem) {
        return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
    }

    @Test
    void pemExportIsReadByTheJdkAndSignsAndVerifies() throws Exception {
        DsaKey key = fromJdk();
        String privatePem = key.exportPrivateKey();
        String publicPem = key.exportPublicKey();
        assertTrue(privatePem.startsWith("-----BEGIN PRIVATE KEY-----"), privatePem);
        assertTrue(publicPem.startsWith("-----BEGIN PUBLIC KEY-----"), publicPem);

        KeyFactory kf = KeyFactory.getInstance("DSA");
        Signature signer = Signature.getInstance("SHA256withDSA");
        signer.initSign(kf.generatePrivate(new PKCS8EncodedKeySpec(pemBody(privatePem))));
        byte[] data = "signed text".getBytes(StandardCharsets.UTF_8);
        signer.update(data);
        byte[] signature = signer.sign();

        Signature verifier = Signature.getInstance("SHA256withDSA");
        verifier.initVerify(kf.generatePublic(new X509EncodedKeySpec(pemBody(publicPem))));
        verifier.update(data);
        assertTrue(verifier.verify(signature));

        // The PKCS#8 key read back gives the same public value, computed from X.
        DsaKey back = new DsaKey();
        back.importPrivateKey(privatePem);
        assertArrayEquals(key.getPublicKey(), back.getPublicKey());
        assertArrayEquals(key.getPrivateKey(), back.getPrivateKey());
    }

    @Test
    void pkcs1AndXmlRoundTripAllComponents() {
        DsaKey key = fromJdk();
        for (int format : new int[] {0, 1}) {
            key.setKeyFormat(format);
            String text = key.exportPrivateKey();
            assertTrue(text.startsWith(format == 0 ? "-----BEGIN DSA PRIVATE KEY-----" : "<DSAKeyValue>"), text);
            DsaKey back = new DsaKey();
            back.importPrivateKey(text);
            DsaParameters a = new DsaParameters();
            DsaParameters b = new DsaParameters();
            key.exportParameters(a);
            back.exportParameters(b);
            for (byte[][] pair : new byte[][][] {{a.a, b.a}, {a.b, b.b}, {a.c, b.c}, {a.d, b.d}, {a.f, b.f}}) {
                assertArrayEquals(pair[0], pair[1]);
            }
            // A public import leaves the private value out.
            DsaKey publicOnly = new DsaKey();
            publicOnly.importPublicKey(text);
            assertTrue(publicOnly.lacksPrivateKey());
            assertArrayEquals(key.getPublicKey(), publicOnly.getPublicKey());
        }
    }

    @Test
    void keyOfAnotherKindIsRejectedWith122AndLeavesTheKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        String rsaPem = "-----BEGIN PRIVATE KEY-----\n"
            + Base64.getMimeEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        DsaKey key = fromJdk();
        byte[] before = key.getPrivateKey();
        DriverException e = assertThrows(DriverException.class, () -> key.importPrivateKey(rsaPem));
        assertEquals(122, e.getErrorCode());
        assertArrayEquals(before, key.getPrivateKey());
        // A public key is no private key.
        assertEquals(122, assertThrows(DriverException.class, () -> key.importPrivateKey(fromJdk().exportPublicKey())).getErrorCode());
        // An empty key exports no text, but as parameters it is an error.
        assertEquals("", new DsaKey().exportPublicKey());
        assertEquals(102, assertThrows(DriverException.class, () -> new DsaKey().exportKey(false, new TextHolder())).getErrorCode());
    }

    @Test
    void mgf1Sha1IdentifierIsReadByTheJdk() throws Exception {
        byte[] mgf = new Sha1MgfParameters().getEncoded();
        assertEquals("301406092a864886f70d010108300706052b0e03021a", java.util.HexFormat.of().formatHex(mgf));
        // RSAES-OAEP-params with this identifier as [1] maskGenAlgorithm.
        byte[] oaep = Asn1Element.encode(0x30, Asn1Element.encode(0xA1, mgf));
        AlgorithmParameters params = AlgorithmParameters.getInstance("OAEP");
        params.init(oaep);
        OAEPParameterSpec spec = params.getParameterSpec(OAEPParameterSpec.class);
        assertEquals("MGF1", spec.getMGFAlgorithm());
        assertEquals("SHA-1", ((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm());
    }
}
