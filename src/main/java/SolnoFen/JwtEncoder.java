/*
 * Builds and signs a token from a JwtBuilder: a PrivateKeyReader turns the key text into a private
 * key, the claims are filled in, and the header takes the algorithm parsed from the builder's
 * algorithm name.
 */
package SolnoFen;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import java.util.Date;

/**
 * Signs a JwtBuilder's claims with its private key; the token is issued now and valid one minute.
 */
public class JwtEncoder
{
    public static String encode(JwtBuilder jwt) throws Exception {
        PrivateKeyReader reader = new PrivateKeyReader();
        reader.reset();
        reader.setKeyType(StringUtils.parseKeyType(jwt.privateKeyType));
        reader.setKey(jwt.privateKey);
        reader.setPassword(jwt.privateKeyPassword);
        // One clock reading sets both times, so the expiry is always exactly 60000 ms after the
        // issue time.
        long now = System.currentTimeMillis();
        JWTClaimsSet claims = new JWTClaimsSet.Builder().issuer(jwt.issuer).subject(jwt.subject).audience(jwt.audience)
            .issueTime(new Date(now)).expirationTime(new Date(now + 60000L)).build();
        SignedJWT token = new SignedJWT(new JWSHeader(JWSAlgorithm.parse(jwt.algorithm)), claims);
        // The signer is RSASSASigner, so the key read must be an RSA private key.
        token.sign(new RSASSASigner(reader.getPrivateKey()));
        return token.serialize();
    }
}
