/*
 * Tests NtlmSettings against an NtlmHttpServer that is started once for the class with a fixed
 * domain, user and password. logIn runs the handshake in a required order. First it sends an
 * unauthenticated request and expects 401, then calls createNegotiate and sends that token. Next
 * it feeds the server's challenge to setChallengeToken, and finally it calls createAuthenticate
 * and sends the auth token. The other tests read and write settings by name through setConfig and
 * check the DriverException codes of calls made in the wrong state.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.NtlmHttpServer;

/** NTLM tokens, checked by a web server stand-in that asks for NTLM. */
class NtlmSettingsTest
{
    /**
     * Shared by every test; start creates it and stop shuts it down.
     */
    static NtlmHttpServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new NtlmHttpServer("CORP", "alice", "s3cret");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static HttpResponse<String> get(byte[] token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.getUrl()));
        // The token bytes are sent as ASCII after the scheme word. A null token sends no
        // Authorization header at all, which the server answers with 401.
        if (token != null) request.header("Authorization", "NTLM " + new String(token, "US-ASCII"));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The whole handshake; returns the server's last status and body. */
    private static String logIn(NtlmSettings ntlm) throws Exception {
        assertEquals(401, get(null).statusCode());
        ntlm.createNegotiate();
        HttpResponse<String> challenge = get(ntlm.getNegotiateToken());
        // substring(5) drops the five characters of "NTLM " that come before the challenge token
        // in WWW-Authenticate.
        ntlm.setChallengeToken(challenge.headers().firstValue("WWW-Authenticate").get().substring(5).getBytes("US-ASCII"));
        ntlm.createAuthenticate();
        HttpResponse<String> answer = get(ntlm.getAuthToken());
        return answer.statusCode() + " " + answer.body();
    }

    @Test
    void logsInWithNtlmV2AndV1() throws Exception {
        // Version 2 runs first, then version 1, each on a new NtlmSettings, and both must reach
        // the same 200 answer.
        for (int version : new int[] {2, 1}) {
            NtlmSettings ntlm = new NtlmSettings(null, null);
            ntlm.setUser("CORP\\alice");
            ntlm.setPassword("s3cret");
            ntlm.setVersion(version);
            assertEquals("200 Hello CORP\\alice", logIn(ntlm), "NTLMv" + version);
        }
        NtlmSettings wrong = new NtlmSettings(null, null);
        wrong.setUser("CORP\\alice");
        wrong.setPassword("guess");
        // With a wrong password every step still completes, but the final request gets 401 and the
        // server's message.
        assertEquals("401 Wrong user or password", logIn(wrong));
    }

    @Test
    void settingsByName() {
        NtlmSettings ntlm = new NtlmSettings(null, null);
        // A bare name returns the current value, and name=value sets it and returns an empty
        // string. The lowercase encodetoken shows that names match ignoring case.
        assertEquals("True", ntlm.setConfig("EncodeToken"));
        assertEquals("", ntlm.setConfig("encodetoken=false"));
        ntlm.setConfig("Workstation=WS7");
        assertEquals("WS7", ntlm.setConfig("Workstation"));
        ntlm.createNegotiate();
        // Even with no user or password set, the negotiate token begins with the eight-byte
        // signature.
        assertArrayEquals("NTLMSSP\0".getBytes(), Arrays.copyOf(ntlm.getNegotiateToken(), 8));
        // An unknown setting name is rejected with error code 201.
        assertEquals(201, assertThrows(DriverException.class, () -> ntlm.setConfig("Realm=x")).getErrorCode());
    }

    @Test
    void handshakeRules() {
        NtlmSettings ntlm = new NtlmSettings(null, null);
        ntlm.setUser("alice");
        ntlm.createNegotiate();
        // Calling createAuthenticate before any challenge has been set fails with 103.
        assertEquals(103, assertThrows(DriverException.class, ntlm::createAuthenticate).getErrorCode());
        // Setting UsePlatformNTLMAPI to true is refused with 101.
        assertEquals(101, assertThrows(DriverException.class, () -> ntlm.setConfig("UsePlatformNTLMAPI=true")).getErrorCode());
        ntlm.setChallengeToken("bm90IGEgY2hhbGxlbmdl".getBytes());
        // A challenge token the server never produced makes createAuthenticate fail with 104.
        assertEquals(104, assertThrows(DriverException.class, ntlm::createAuthenticate).getErrorCode());
    }
}
