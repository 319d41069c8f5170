package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.OktaStandIn;
import stubs.RestStandIn;

/** Log-in through CredentialAuthenticator, run by CommandExecutor as the program runs it. */
class LoginTest
{
    static RestStandIn service;
    static OktaStandIn okta;
    static KeyPair keys;

    @BeforeAll
    static void start() throws Exception {
        service = new RestStandIn(0, "acme");
        okta = new OktaStandIn(0, service.getUrl());
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        service.addUser("ann", "secret").addUser("kim", "k1m").addUser("sso", "unused").addUser("mfa", "pw")
            .setPublicKey("kim", "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(keys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----")
            .setPasscode("mfa", "123456").setOAuthToken("ann", "oauth-abc").setOkta(okta);
        okta.addUser("sso", "okta-pass");
        service.start();
        okta.start();
    }

    @AfterAll
    static void stop() {
        service.stop();
        okta.stop();
    }

    static Connection2 connect(String... settings) throws Exception {
        return connect(new ResultCollector(), settings);
    }

    static Connection2 connect(ResultCollector output, String... settings) throws Exception {
        JsonNode properties = new ChunkRow();
        properties.setString("url", service.getUrl());
        properties.setString("account", "acme");
        properties.setString("database", "db1");
        for (String s : settings) properties.setString(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        Connection2 connection = new Connection2(properties);
        return login(connection, output);
    }

    static Connection2 login(Connection2 connection, ResultCollector output) throws Exception {
        CommandExecutor executor = new CommandExecutor(new ChunkRow(), new ChunkRow(), output);
        executor.setAttribute("connection", connection);
        AuthStrategy policy = new AuthPolicy();
        executor.execute(policy.requiresMfa(connection) ? policy.newPrimaryHandler() : policy.newSecondaryHandler());
        return connection;
    }

    @Test
    void everySchemeLogsInAndStoresTheTokens(@TempDir Path dir) throws Exception {
        Path key = dir.resolve("key.p8");
        Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(keys.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        // The same key encrypted as `openssl pkcs8 -topk8 -v2 aes-256-cbc` writes it (PBES2, AES-256-CBC).
        Path encrypted = dir.resolve("key-enc.p8");
        try (JcaPEMWriter pem = new JcaPEMWriter(Files.newBufferedWriter(encrypted))) {
            pem.writeObject(new JcaPKCS8Generator(keys.getPrivate(), new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
                .setProvider(new BouncyCastleProvider()).setPassword("kpass".toCharArray()).build()));
        }
        // And as `openssl genrsa -aes256` writes it (PKCS#1 with a DEK-Info header).
        Path encryptedPkcs1 = dir.resolve("key-enc.pem");
        try (JcaPEMWriter pem = new JcaPEMWriter(Files.newBufferedWriter(encryptedPkcs1))) {
            pem.writeObject(keys.getPrivate(), new JcePEMEncryptorBuilder("AES-256-CBC").setProvider(new BouncyCastleProvider()).build("kpass".toCharArray()));
        }
        Connection2[] logins = {
            connect("user=ann", "password=secret", "authscheme=PASSWORD"),
            connect("user=kim", "authscheme=PRIVATEKEY", "privatekey=" + key),
            connect("user=kim", "authscheme=PRIVATEKEY", "privatekey=" + encrypted, "privatekeypassword=kpass"),
            connect("user=kim", "authscheme=PRIVATEKEY", "privatekey=" + encryptedPkcs1, "privatekeypassword=kpass"),
            connect("authscheme=OAuth", "OAuthAccessToken=oauth-abc"),
            connect("user=sso", "password=okta-pass", "authscheme=OKTA", "SSOProperties=domain=" + okta.getUrl()),
            connect("user=mfa", "password=pw", "authscheme=PASSWORD", "mfapasscode=123456"),
            connect("user=ann", "authscheme=ExternalBrowser"),
        };
        for (Connection2 c : logins) {
            assertTrue(c.getProperty("_persist_sessiontoken").startsWith("ST-"));
            assertTrue(c.getProperty("_persist_mastertoken").startsWith("MT-"));
            // The server answers DB1; the casing the user asked for is kept.
            assertEquals("db1", c.getProperty("_persist_sessiondatabase"));
            assertEquals("UTC", c.getProperty("_persist_timezone"));
            assertEquals("65280", c.getProperty("_persist_client_binding_threshold"));
        }
    }

    @Test
    void wrongCredentialsGiveTheErrorsTheCodeRaises() {
        CoreException wrong = assertThrows(CoreException.class, () -> connect("user=ann", "password=nope", "authscheme=PASSWORD"));
        assertEquals("390100", ((CoreException) wrong.getCause()).getErrorType());
        assertEquals("Incorrect username or password was specified.", wrong.getMessage());
        CoreException noUser = assertThrows(CoreException.class, () -> connect("password=secret", "authscheme=PASSWORD"));
        assertEquals("The parameter 'user' is missing from connection string.", noUser.getMessage());
        CoreException noScheme = assertThrows(CoreException.class, () -> connect("user=ann", "password=secret", "authscheme=KERBEROS"));
        assertEquals("Auth Scheme Not Implemented: KERBEROS", noScheme.getMessage());
    }

    @Test
    void mfaPasscodeIsCheckedAndItsCredentialsTokenReused() throws Exception {
        assertThrows(CoreException.class, () -> connect("user=mfa", "password=pw", "authscheme=PASSWORD", "mfapasscode=000000"));
        ResultCollector output = new ResultCollector();
        Connection2 first = connect(output, "user=mfa", "password=pw", "authscheme=PASSWORD", "mfapasscode=123456");
        String credentials = ((JsonNode) output.getRows().get(0)).getString("credentialstoken");
        assertEquals("_persist_sessiontoken=" + first.getProperty("_persist_sessiontoken") + ";_persist_mastertoken=" + first.getProperty("_persist_mastertoken") + ";", credentials);
        // A later log-in with the token and no passcode takes the same session without asking.
        Connection2 again = connect("user=mfa", "password=pw", "authscheme=PASSWORD", "mfapasscode=999999", "credentialstoken=" + credentials);
        assertEquals(first.getProperty("_persist_sessiontoken"), again.getProperty("_persist_sessiontoken"));
        // Its age is not persisted, so the session manager runs statements on it as it is.
        assertEquals(SessionManager.Validity.Unknown, new SnowflakeSessionManager(again, null, new SessionCache()).checkValidity());
    }

    @Test
    void anExpiredSessionIsRenewedWithTheMasterToken() throws Exception {
        Connection2 c = connect("user=ann", "password=secret", "authscheme=PASSWORD");
        String oldSession = c.getProperty("_persist_sessiontoken"), oldMaster = c.getProperty("_persist_mastertoken");
        // Dropped as ArrowConnection.isRetryable drops it: the renewal names the previous token.
        c.setProperty("_persist_previous_sessiontoken", oldSession);
        c.setProperty("_persist_sessiontoken", "");
        login(c, new ResultCollector());
        assertTrue(c.getProperty("_persist_sessiontoken").startsWith("ST-"));
        assertNotEquals(oldSession, c.getProperty("_persist_sessiontoken"));
        assertNotEquals(oldMaster, c.getProperty("_persist_mastertoken"));
        // A master token past 90% of its validity is not used: the renewal becomes a full log-in.
        c.setProperty("_persist_sessiontoken", "");
        c.setProperty("_persist_credentials_timestamp", String.valueOf(System.currentTimeMillis() - 14000 * 1000L));
        login(c, new ResultCollector());
        assertTrue(c.getProperty("_persist_sessiontoken").startsWith("ST-"));
    }

    @Test
    void persistedSessionValidityAndKey() throws Exception {
        Connection2 c = connect("user=ann", "password=secret", "authscheme=PASSWORD");
        SnowflakeSessionManager manager = new SnowflakeSessionManager(c, null, new SessionCache());
        assertEquals(SessionManager.Validity.Valid, manager.checkValidity());
        c.setProperty("_persist_credentials_timestamp", String.valueOf(System.currentTimeMillis() - 13000 * 1000L));
        assertEquals(SessionManager.Validity.Expiring, manager.checkValidity());
        c.setProperty("_persist_credentials_timestamp", String.valueOf(System.currentTimeMillis() - 14403 * 1000L));
        assertEquals(SessionManager.Validity.Expired, manager.checkValidity());
        // A statement run through a manager over the connection logs in again first.
        ArrowConnection arrow = new ArrowConnection(c, new EngineConnection(c));
        String expired = c.getProperty("_persist_sessiontoken");
        new SnowflakeSessionManager(c, arrow, new SessionCache()).executeStatement(arrow.createStatement(new QueryRequest(Statement.fromSql("SELECT 1"), 0)), null, 0).closeReader();
        assertNotEquals(expired, c.getProperty("_persist_sessiontoken"));
        assertEquals(SessionManager.Validity.Valid, manager.checkValidity());
        // Another user makes another key: the persisted session is not this one's and is cleared.
        c.setProperty("user", "kim");
        assertEquals(SessionManager.Validity.NotFound, manager.checkValidity());
        assertEquals("", c.getProperty("_persist_sessiontoken"));
    }

    @Test
    void theConnectionsLogFileGetsItsRequestsWithThePasswordMasked(@TempDir Path dir) throws Exception {
        connect("user=ann", "password=secret", "authscheme=PASSWORD", "Logfile=" + dir.resolve("logs/conn.log"), "Verbosity=3");
        String log = Files.readString(dir.resolve("logs/conn.log"));
        assertTrue(log.contains("login-request") || log.contains("[Request]"), log);
        assertTrue(log.contains("\"PASSWORD\": \"******\""), log);
        assertFalse(log.contains("secret"), log);
    }
}
