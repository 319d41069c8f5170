/*
 * Each user name is stored upper-cased and looked up that way, so names match in any case while
 * passwords must match exactly. Each session token is kept in a map and removed the first time it
 * is traded, so it works once. Each SAML response expires five minutes after it is issued and is
 * signed with a key that is random for each instance.
 */
package stubs;

// Stand-in for the Okta identity provider's SSO steps, for runs and tests on this machine: a
// user name and password give a one-time session token, and the token gives the HTML form that
// carries a SAML response, signed here so that RestStandIn can check it.

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OktaStandIn
{
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> oneTimeTokens = new ConcurrentHashMap<String, String>();
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII);
    private final String serviceUrl;

    public OktaStandIn(int port, String serviceUrl) throws IOException {
        this.serviceUrl = serviceUrl;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public OktaStandIn addUser(String name, String password) {
        this.passwords.put(name.toUpperCase(), password);
        return this;
    }

    public void start() { this.server.start(); }
    public void stop() { this.server.stop(0); }
    public String getUrl() { return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/"; }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api/v1/authn")) {
            JsonNode body = RestStandIn.body(ex);
            String user = body.path("username").asText("").toUpperCase();
            String password = this.passwords.get(user);
            if (password == null || !password.equals(body.path("password").asText())) {
                RestStandIn.send(ex, 401, "{\"errorCode\":\"E0000004\",\"errorSummary\":\"Authentication failed\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            String token = UUID.randomUUID().toString();
            this.oneTimeTokens.put(token, user);
            RestStandIn.send(ex, 200, ("{\"status\":\"SUCCESS\",\"sessionToken\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (path.equals("/app/snowflake/sso/saml")) {
            String user = this.oneTimeTokens.remove(RestStandIn.query(ex.getRequestURI().getRawQuery()).getOrDefault("onetimetoken", ""));
            if (user == null) {
                RestStandIn.send(ex, 403, "The one-time token is not valid.".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            // A real SAML response is Base64 XML carrying an XML signature; this one is Base64 of
            // the user, its expiry in epoch milliseconds and an HMAC of both, joined by "|".
            String assertion = user + "|" + (System.currentTimeMillis() + 300000L);
            String saml = Base64.getEncoder().encodeToString((assertion + "|" + sign(assertion)).getBytes(StandardCharsets.UTF_8));
            String page = "<html><body><form method=\"post\" action=\"" + this.serviceUrl + "fed/login\">"
                + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + saml + "\"/></form></body></html>";
            RestStandIn.send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html");
        } else {
            RestStandIn.send(ex, 404, new byte[0], "text/plain");
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(this.secret, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user a SAML response issued here names, or null when it is forged or expired. */
    String userOf(String samlResponse) {
        String[] parts = new String(Base64.getDecoder().decode(samlResponse), StandardCharsets.UTF_8).split("\\|");
        if (parts.length != 3 || !sign(parts[0] + "|" + parts[1]).equals(parts[2])) return null;
        return Long.parseLong(parts[1]) > System.currentTimeMillis() ? parts[0] : null;
    }
}
