package stubs;

// Stand-in for the Snowflake REST service, for runs and tests on this machine: it checks the
// log-ins it was started with (password, key-pair JWT, OAuth token, SAML response from
// OktaStandIn, MFA passcode, browser SSO), issues and renews session and master tokens, and
// answers the authenticator request for SSO. Its browser sign-in page signs in the user named in
// the request and sends the browser back to the client's port with a one-time token. Queries go
// to QueryService.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class RestStandIn
{
    static final ObjectMapper JSON = new ObjectMapper();

    /** One user: a password, and optionally a public key (PEM), an MFA passcode. */
    public static class User {
        String password;
        PublicKey publicKey;
        String passcode;
    }

    static class Session {
        String user, database, schema, warehouse, masterToken;
        long expires, masterExpires;
    }

    private final HttpServer server;
    private final String account;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, Session> masters = new ConcurrentHashMap<String, Session>();
    /** Browser tokens: token to "USER|proof key". */
    private final Map<String, String> browserTokens = new ConcurrentHashMap<String, String>();
    private String oauthToken;
    private String oauthUser;
    private OktaStandIn okta;
    int sessionValidity = 3600;
    int masterValidity = 14400;
    private final QueryService queries = new QueryService(this);

    public RestStandIn(int port, String account) throws IOException {
        this.account = account;
        // Binds only to the loopback address and speaks plain HTTP, whereas the real service is
        // reached by account host name over HTTPS.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public RestStandIn addUser(String name, String password) {
        User u = new User();
        u.password = password;
        this.users.put(name.toUpperCase(), u);
        return this;
    }

    public RestStandIn setPublicKey(String user, String pem) throws Exception {
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        this.users.get(user.toUpperCase()).publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
        return this;
    }

    public RestStandIn setPasscode(String user, String passcode) {
        this.users.get(user.toUpperCase()).passcode = passcode;
        return this;
    }

    public RestStandIn setOAuthToken(String user, String token) {
        this.oauthUser = user.toUpperCase();
        this.oauthToken = token;
        return this;
    }

    public RestStandIn setOkta(OktaStandIn okta) {
        this.okta = okta;
        return this;
    }

    /** Seconds a session token and a master token stay valid. */
    public RestStandIn setValidity(int session, int master) {
        this.sessionValidity = session;
        this.masterValidity = master;
        return this;
    }

    public void start() { this.server.start(); }
    public void stop() { this.server.stop(0); ((java.util.concurrent.ExecutorService) this.server.getExecutor()).shutdown(); this.queries.runner.shutdown(); }
    public int getPort() { return this.server.getAddress().getPort(); }
    public String getUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    private void handle(HttpExchange ex) throws IOException {
        ObjectNode reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonNode body = body(ex);
            if (path.equals("/session/v1/login-request")) reply = login(query, body.path("data"));
            else if (path.equals("/session/token-request")) reply = renew(ex, body);
            else if (path.equals("/session/authenticator-request")) reply = authenticator(body.path("data"));
            else if (path.equals("/console/login")) reply = browserPage(ex, query);
            else reply = route(ex, path, query, body);
        } catch (Exception e) {
            reply = error("000000", String.valueOf(e.getMessage()));
        }
        if (reply == null) return;
        send(ex, 200, JSON.writeValueAsBytes(reply), "application/json");
    }

    /** Requests other than log-in; the query part of the service answers them. */
    protected ObjectNode route(HttpExchange ex, String path, Map<String, String> query, JsonNode body) throws Exception {
        return this.queries.route(ex, path, query, body);
    }

    /** The query part, for its settings (chunk size, sync wait, failing downloads). */
    public QueryService getQueries() { return this.queries; }

    static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static JsonNode body(HttpExchange ex) throws IOException {
        byte[] data = ex.getRequestBody().readAllBytes();
        if (data.length > 1 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = in.readAllBytes();
            }
        }
        return data.length == 0 ? JSON.createObjectNode() : JSON.readTree(data);
    }

    static ObjectNode error(String code, String message) {
        ObjectNode r = JSON.createObjectNode();
        r.putNull("data");
        r.put("code", code);
        r.put("message", message);
        r.put("success", false);
        return r;
    }

    static ObjectNode ok(ObjectNode data) {
        ObjectNode r = JSON.createObjectNode();
        r.set("data", data);
        r.putNull("code");
        r.putNull("message");
        r.put("success", true);
        return r;
    }

    /** The session a request's "Snowflake Token" authorization names, or null. */
    protected Session session(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Snowflake Token=\"")) return null;
        Session s = this.sessions.get(auth.substring(17, auth.length() - 1));
        return s == null || s.expires < System.currentTimeMillis() ? null : s;
    }

    private ObjectNode login(Map<String, String> query, JsonNode data) throws Exception {
        if (!this.account.equalsIgnoreCase(data.path("ACCOUNT_NAME").asText())) {
            return error("390201", "The account " + data.path("ACCOUNT_NAME").asText() + " does not exist.");
        }
        String name = data.path("LOGIN_NAME").asText("").toUpperCase();
        String authenticator = data.path("AUTHENTICATOR").asText("");
        User user = this.users.get(name);
        // Accepts only the one fixed token set by setOAuthToken and maps it to one fixed user,
        // whatever LOGIN_NAME says; the real service validates tokens issued by an authorization
        // server against the user they were issued for.
        if (authenticator.equals("OAUTH")) {
            if (this.oauthToken == null || !this.oauthToken.equals(data.path("TOKEN").asText())) {
                return error("390303", "Invalid OAuth access token.");
            }
            name = this.oauthUser;
            user = this.users.get(name);
        } else if (user == null) {
            return error("390100", "Incorrect username or password was specified.");
        } else if (authenticator.equals("SNOWFLAKE_JWT")) {
            if (!validJwt(name, user, data.path("TOKEN").asText())) return error("390144", "JWT token is invalid.");
        } else if (authenticator.equals("EXTERNALBROWSER")) {
            String issued = this.browserTokens.remove(data.path("TOKEN").asText());
            if (issued == null || !issued.equals(name + "|" + data.path("PROOF_KEY").asText())) return error("390191", "The browser token is not valid.");
        } else if (data.has("SAML_RESPONSE")) {
            if (this.okta == null || !name.equalsIgnoreCase(this.okta.userOf(data.path("SAML_RESPONSE").asText()))) {
                return error("390190", "The SAML response is invalid.");
            }
        } else if (!user.password.equals(data.path("PASSWORD").asText())) {
            return error("390100", "Incorrect username or password was specified.");
        }
        if (user.passcode != null && !user.passcode.equals(data.path("PASSCODE").asText())) {
            return error("394508", "MFA with TOTP is required, and the passcode given is not valid.");
        }
        Session s = new Session();
        s.user = name;
        s.database = query.get("databaseName");
        s.schema = query.get("schemaName");
        s.warehouse = query.get("warehouse");
        return ok(issue(s, data.path("SESSION_PARAMETERS")));
    }

    private ObjectNode issue(Session s, JsonNode sessionParameters) {
        String token = "ST-" + UUID.randomUUID();
        s.masterToken = "MT-" + UUID.randomUUID();
        s.expires = System.currentTimeMillis() + this.sessionValidity * 1000L;
        s.masterExpires = System.currentTimeMillis() + this.masterValidity * 1000L;
        this.sessions.put(token, s);
        this.masters.put(s.masterToken, s);
        ObjectNode d = JSON.createObjectNode();
        d.put("token", token);
        d.put("masterToken", s.masterToken);
        d.put("validityInSeconds", this.sessionValidity);
        d.put("masterValidityInSeconds", this.masterValidity);
        ObjectNode info = d.putObject("sessionInfo");
        info.put("databaseName", s.database == null ? null : s.database.toUpperCase());
        info.put("schemaName", s.schema == null ? null : s.schema.toUpperCase());
        info.put("warehouseName", s.warehouse == null ? null : s.warehouse.toUpperCase());
        ArrayNode params = d.putArray("parameters");
        // These three parameters are always sent with fixed values, with any SESSION_PARAMETERS
        // from the log-in request added after them; the real service reports the values actually
        // in effect for the account, user and session.
        params.addObject().put("name", "TIMEZONE").put("value", "UTC");
        params.addObject().put("name", "CLIENT_STAGE_ARRAY_BINDING_THRESHOLD").put("value", "65280");
        params.addObject().put("name", "CLIENT_TIMESTAMP_TYPE_MAPPING").put("value", "TIMESTAMP_LTZ");
        if (sessionParameters != null) {
            sessionParameters.fields().forEachRemaining(f -> params.addObject().put("name", f.getKey()).put("value", f.getValue().asText()));
        }
        return d;
    }

    /** The sign-in page a browser opens: the user is signed in and sent back to the client's port with a token. */
    private ObjectNode browserPage(HttpExchange ex, Map<String, String> query) throws IOException {
        // Signs in whichever user the query names without asking for any credential, and hands out
        // a token at once; in real browser SSO the identity provider authenticates the person
        // before the browser is redirected back.
        String token = UUID.randomUUID().toString();
        this.browserTokens.put(token, query.get("user") + "|" + query.get("proof"));
        ex.getResponseHeaders().set("Location", "http://localhost:" + query.get("port") + "/?token=" + token);
        send(ex, 302, new byte[0], "text/plain");
        return null;
    }

    /** RS256 over header.payload with the user's key; subject ACCOUNT.USER, issuer with the key's fingerprint. */
    private boolean validJwt(String name, User user, String jwt) throws Exception {
        String[] parts = jwt.split("\\.");
        if (user.publicKey == null || parts.length != 3) return false;
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(user.publicKey);
        sig.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!sig.verify(Base64.getUrlDecoder().decode(parts[2]))) return false;
        JsonNode claims = JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
        String subject = this.account.toUpperCase() + "." + name;
        String fingerprint = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(user.publicKey.getEncoded()));
        return subject.equals(claims.path("sub").asText())
            && (subject + ".SHA256:" + fingerprint).equals(claims.path("iss").asText())
            && claims.path("exp").asLong(0) * 1000L > System.currentTimeMillis();
    }

    private ObjectNode renew(HttpExchange ex, JsonNode body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Takes the token from character 17 onward and drops the last character without checking
        // the "Snowflake Token=" prefix, so a header of any other form is still looked up among
        // the master tokens.
        Session s = auth == null || auth.length() < 18 ? null : this.masters.get(auth.substring(17, auth.length() - 1));
        if (s == null || s.masterExpires < System.currentTimeMillis()) {
            return error("390114", "Authentication token has expired. The user must authenticate again.");
        }
        // The session token to renew is the one this master token's session was last given.
        if (this.sessions.get(body.path("oldSessionToken").asText()) != s) {
            return error("390104", "The session token to renew is not valid.");
        }
        this.sessions.remove(body.path("oldSessionToken").asText());
        this.masters.remove(s.masterToken);
        ObjectNode d = issue(s, null);
        d.put("sessionToken", d.get("token").asText());
        d.put("validityInSecondsST", this.sessionValidity);
        d.put("validityInSecondsMT", this.masterValidity);
        return ok(d);
    }

    private ObjectNode authenticator(JsonNode data) {
        if (data.path("AUTHENTICATOR").asText().equals("EXTERNALBROWSER")) {
            String user = data.path("LOGIN_NAME").asText("").toUpperCase();
            if (!this.users.containsKey(user)) return error("390100", "Incorrect username or password was specified.");
            String proofKey = UUID.randomUUID().toString();
            ObjectNode d = JSON.createObjectNode();
            d.put("proofKey", proofKey);
            d.put("ssoUrl", getUrl() + "console/login?user=" + user + "&proof=" + proofKey + "&port=" + data.path("BROWSER_MODE_REDIRECT_PORT").asText());
            return ok(d);
        }
        if (this.okta == null || !this.okta.getUrl().startsWith(data.path("AUTHENTICATOR").asText("-"))) {
            return error("390139", "The specified authenticator is not accepted by your account.");
        }
        ObjectNode d = JSON.createObjectNode();
        d.put("tokenUrl", this.okta.getUrl() + "api/v1/authn");
        d.put("ssoUrl", this.okta.getUrl() + "app/snowflake/sso/saml");
        return ok(d);
    }

    /**
     * Starts the service and the Okta stand-in on this machine and prints their URLs:
     * RestStandIn PORT ACCOUNT USER:PASSWORD... (an Okta user is the same name and password).
     */
    public static void main(String[] args) throws Exception {
        RestStandIn service = new RestStandIn(Integer.parseInt(args[0]), args[1]);
        OktaStandIn okta = new OktaStandIn(0, service.getUrl());
        for (int i = 2; i < args.length; i++) {
            String[] user = args[i].split(":", 2);
            service.addUser(user[0], user[1]);
            okta.addUser(user[0], user[1]);
        }
        service.setOkta(okta);
        service.start();
        okta.start();
        System.out.println("service " + service.getUrl() + " okta " + okta.getUrl());
    }
}
