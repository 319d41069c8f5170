/*
 * Loads a private key from PEM text or a PEM file and derives its public key in PEM form. The
 * setters configure the source, getPrivateKey parses it and, when needed, decrypts it with the
 * password, and getPublicKeyPem builds on getPrivateKey. reset returns the reader to a file key
 * with no key or password.
 */
package SolnoFen;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Reads an RSA private key in PEM (PKCS#1 or PKCS#8, encrypted with a password or not) from a
 * file, or from the text itself for the key type PEMKEY_BLOB, and gives its public key.
 */
public class PrivateKeyReader
{
    /** The key is the path of a PEM file. */
    public static final int PEM_FILE = 0;
    /** The key is the PEM text. */
    public static final int PEM_BLOB = 1;

    private int keyType;
    private String key;
    private String password;

    public void reset() {
        this.keyType = PEM_FILE;
        this.key = null;
        this.password = null;
    }

    public void setKeyType(int keyType) { this.keyType = keyType; }
    public void setKey(String key) { this.key = key; }
    public void setPassword(String password) { this.password = password; }

    public PrivateKey getPrivateKey() throws Exception {
        // Text starting with -----BEGIN is used as PEM even when the key type is PEM_FILE;
        // anything else under PEM_FILE is read as a file path.
        String pem = this.keyType == PEM_BLOB || this.key.trim().startsWith("-----BEGIN") ? this.key : Files.readString(Paths.get(this.key));
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object o = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // An encrypted PKCS#8 key decrypts to a PrivateKeyInfo, which the branch at the end
            // converts; an empty password fails before any decryption.
            if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
                if (StringUtils.isNullOrEmpty(this.password)) throw new CoreException("CoreException", "The private key is encrypted and no PrivateKeyPassword is set.");
                o = ((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(this.password.toCharArray()));
            }
            // An encrypted PKCS#1 (traditional OpenSSL) key decrypts to a PEMKeyPair, which is
            // then handled like an unencrypted one.
            if (o instanceof PEMEncryptedKeyPair) {
                if (StringUtils.isNullOrEmpty(this.password)) throw new CoreException("CoreException", "The private key is encrypted and no PrivateKeyPassword is set.");
                o = ((PEMEncryptedKeyPair) o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(this.password.toCharArray()));
            }
            if (o instanceof PEMKeyPair) return converter.getKeyPair((PEMKeyPair) o).getPrivate();
            if (o instanceof PrivateKeyInfo) return converter.getPrivateKey((PrivateKeyInfo) o);
            // Anything else ends here, including text in which the parser finds no PEM object.
            throw new CoreException("CoreException", "The private key is not an RSA key in PEM format.");
        }
    }

    public String getPublicKeyPem() throws Exception {
        // The public key needs the modulus and public exponent, which only a CRT-form RSA key
        // carries here; another key type fails this cast.
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) getPrivateKey();
        byte[] encoded = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())).getEncoded();
        // The X.509 SubjectPublicKeyInfo encoding goes out as base64 in 64-character lines, the
        // PEM line length.
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(encoded) + "\n-----END PUBLIC KEY-----";
    }
}
