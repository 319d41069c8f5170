/*
 * Holds the settings of a key-pair log-in token in package-private fields that JwtEncoder.encode
 * reads directly; each setter stores its value as given, so the key type, key, password and
 * algorithm are checked only when encode runs.
 */
package SolnoFen;

/**
 * The parts of a key-pair log-in token: the signing key and the claims.
 */
public class JwtBuilder
{
    String privateKeyType;
    String privateKey;
    String privateKeyPassword;
    String algorithm;
    String issuer;
    String subject;
    String audience;

    public void setPrivateKeyType(String keyType) { this.privateKeyType = keyType; }
    public void setPrivateKey(String key) { this.privateKey = key; }
    public void setPrivateKeyPassword(String password) { this.privateKeyPassword = password; }
    public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
    public void setIssuer(String issuer) { this.issuer = issuer; }
    public void setSubject(String subject) { this.subject = subject; }
    public void setAudience(String audience) { this.audience = audience; }
}
