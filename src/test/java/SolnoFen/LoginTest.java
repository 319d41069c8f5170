package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.OktaStandIn;
import stubs.RestStandIn;

/** J2: log-in through CredentialAuthenticator, run by CommandExecutor as the program runs it. */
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
        JsonNode properties = new ChunkRow();
        properties.setString("url", service.getUrl());
        properties.setString("account", "acme");
        properties.setString("database", "db1");
        for (String s : settings) properties.setString(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        Connection2 connection = new Connection2(properties);
        CommandExecutor executor = new CommandExecutor(new ChunkRow(), new ChunkRow(), new ResultCollector());
        executor.setAttribute("connection", connection);
        AuthStrategy policy = new AuthPolicy();
        executor.execute(policy.requiresMfa(connection) ? policy.newPrimaryHandler() : policy.newSecondaryHandler());
        return connection;
    }

    @Test
    void everySchemeLogsInAndStoresTheTokens(@TempDir Path dir) throws Exception {
        Path key = dir.resolve("key.p8");
        Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(keys.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        Connection2[] logins = {
            connect("user=ann", "password=secret", "authscheme=PASSWORD"),
            connect("user=kim", "authscheme=PRIVATEKEY", "privatekey=" + key),
            connect("authscheme=OAuth", "OAuthAccessToken=oauth-abc"),
            connect("user=sso", "password=okta-pass", "authscheme=OKTA", "domain=" + okta.getUrl()),
            connect("user=mfa", "password=pw", "authscheme=PASSWORD", "mfapasscode=123456"),
        };
        for (Connection2 c : logins) {
            assertTrue(c.getProperty("_persist_sessiontoken").startsWith("ST-"));
            assertTrue(c.getProperty("_persist_mastertoken").startsWith("MT-"));
            assertEquals("DB1", c.getProperty("_persist_sessiondatabase"));
            assertEquals("UTC", c.getProperty("_persist_timezone"));
        }
    }
}
