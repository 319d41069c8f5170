// Stands in for a web server that asks for NTLM (HTTP "Negotiate"-style Windows authentication,
// as IIS does): it challenges the client, then checks the NTLMv2 or NTLMv1 response against the
// one user, domain and password it was given.
package stubs;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;

public class NtlmHttpServer
{
    private final String domain, user, password;
    private final HttpServer server;
    private volatile Type2Message lastChallenge;

    public NtlmHttpServer(String domain, String user, String password) throws Exception {
        this.domain = domain;
        this.user = user;
        this.password = password;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public String getUrl() { return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/"; }

    public void stop() { this.server.stop(0); }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] token = auth != null && auth.startsWith("NTLM ") ? Base64.getDecoder().decode(auth.substring(5).trim()) : new byte[0];
        int status = 401;
        String body = "Authentication required";
        try {
            if (token.length > 8 && token[8] == 1) {
                byte[] challenge = new byte[8];
                new SecureRandom().nextBytes(challenge);
                this.lastChallenge = new Type2Message(new Type1Message(token), challenge, this.domain);
                exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(this.lastChallenge.toByteArray()));
            } else if (token.length > 8 && token[8] == 3 && this.lastChallenge != null) {
                Type3Message answer = new Type3Message(token);
                if (this.user.equalsIgnoreCase(answer.getUser()) && this.domain.equalsIgnoreCase(answer.getDomain()) && verify(answer)) {
                    status = 200;
                    body = "Hello " + answer.getDomain() + "\\" + answer.getUser();
                } else {
                    body = "Wrong user or password";
                }
            } else {
                exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            }
        } catch (Exception e) {
            status = 400;
            body = "Bad NTLM token: " + e.getMessage();
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** NTLMv1: the 24-byte NT response; NTLMv2: the HMAC over the server challenge and the client's blob. */
    private boolean verify(Type3Message answer) throws Exception {
        byte[] nt = answer.getNTResponse();
        if (nt.length == 24) return Arrays.equals(nt, Type3Message.getNTResponse(this.lastChallenge, this.password));
        Mac hmac = Mac.getInstance("HmacMD5");
        hmac.init(new SecretKeySpec(NtlmPasswordAuthentication.nTOWFv2(answer.getDomain(), answer.getUser(), this.password), "HmacMD5"));
        hmac.update(this.lastChallenge.getChallenge());
        hmac.update(nt, 16, nt.length - 16);
        return Arrays.equals(hmac.doFinal(), Arrays.copyOf(nt, 16));
    }

    /** Arguments: domain user password. Prints the URL and serves until stopped. */
    public static void main(String[] args) throws Exception {
        System.out.println(new NtlmHttpServer(args[0], args[1], args[2]).getUrl());
    }
}
