// Stands in for the cloud object stores a stage's files live in: Amazon S3 (path-style requests
// signed with AWS Signature Version 4, checked against the stand-in's access key and secret), Azure
// Blob storage (block upload, block list, metadata, HEAD, GET and listing, allowed by a SAS token
// the stand-in signed) and presigned URLs as Google Cloud Storage hands them out (signed by the
// stand-in for one method and object). It serves HTTPS on 127.0.0.1 (a port the OS picks, the
// certificate of stubs/tls/standin.p12), keeps each object as a file under its folder
// (<folder>/<bucket or container>/<key>) and the object's x-amz-meta-/x-ms-meta-/x-goog-meta-
// headers beside it under <folder>/.meta, and gives both back.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ObjectStoreStandIn
{
    public final String accessKey = "STANDINACCESSKEY";
    public final String secretKey = "standin/secret/" + java.util.UUID.randomUUID();
    private final byte[] signingKey = java.util.UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Path folder;
    private final HttpsServer server;
    private final Map<String, byte[]> blocks = new ConcurrentHashMap<String, byte[]>();

    public ObjectStoreStandIn(String folder) throws Exception {
        this.folder = Paths.get(folder).toAbsolutePath().normalize();
        this.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(TlsFiles.serverContext(tls(), "standin")));
        this.server.createContext("/", this::handle);
        this.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        this.server.start();
    }

    /** The keystore of the stand-ins, from the project folder or the stubs folder. */
    static String tls() {
        return Files.exists(Paths.get("stubs/tls/standin.p12")) ? "stubs/tls/standin.p12" : "tls/standin.p12";
    }

    public void stop() { this.server.stop(0); }
    /** host:port, as S3 requests name their host. */
    public String getHost() { return "127.0.0.1:" + this.server.getAddress().getPort(); }
    public Path getFolder() { return this.folder; }

    /** A SAS token for a container: the permissions and the stand-in's signature of them. */
    public String sasToken(String container) throws Exception {
        return "sv=2016-05-31&sr=c&sp=rwdl&sig=" + sign("sas\n" + container);
    }

    /** A presigned URL for one method on one object ("bucket/key"). */
    public String presignedUrl(String method, String object) throws Exception {
        return "https://" + getHost() + "/" + object + "?X-Goog-Signature=" + sign(method + "\n/" + object);
    }

    /** The object's bytes and its metadata headers (names in lower case), or null when it is not there. */
    public byte[] read(String object) throws IOException {
        Path p = this.folder.resolve(object);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    public Properties metadata(String object) throws IOException {
        Properties meta = new Properties();
        Path p = this.folder.resolve(".meta").resolve(object);
        if (Files.exists(p)) try (InputStream in = Files.newInputStream(p)) { meta.load(in); }
        return meta;
    }

    /** The objects whose keys start with prefix ("bucket/a/"), as keys under the bucket. */
    public List<String> list(String prefix) throws IOException {
        List<String> keys = new ArrayList<String>();
        if (!Files.exists(this.folder)) return keys;
        try (Stream<Path> files = Files.walk(this.folder)) {
            files.filter(Files::isRegularFile).map(p -> this.folder.relativize(p).toString().replace('\\', '/'))
                .filter(k -> !k.startsWith(".meta/") && k.startsWith(prefix)).sorted().forEach(keys::add);
        }
        return keys;
    }

    public void delete(String object) throws IOException {
        Files.deleteIfExists(this.folder.resolve(object));
        Files.deleteIfExists(this.folder.resolve(".meta").resolve(object));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String object = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> query = RestStandIn.query(rawQuery);
            byte[] body = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("AWS4-HMAC-SHA256")) {
                if (!s3Signed(ex, auth, rawQuery == null ? "" : rawQuery, body)) {
                    send(ex, 403, "<Error><Code>SignatureDoesNotMatch</Code><Message>The request signature we calculated does not match the signature you provided.</Message></Error>");
                    return;
                }
                if (query.containsKey("prefix")) {
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">");
                    String bucket = object.replaceAll("/.*", "");
                    for (String k : list(bucket + "/" + query.get("prefix")))
                        xml.append("<Contents><Key>").append(encode(k.substring(bucket.length() + 1))).append("</Key></Contents>");
                    send(ex, 200, xml.append("</ListBucketResult>").toString());
                    return;
                }
            } else if (query.containsKey("sig")) {
                String container = object.replaceAll("/.*", "");
                if (!query.get("sig").equals(sign("sas\n" + container))) {
                    send(ex, 403, "<Error><Code>AuthenticationFailed</Code></Error>");
                    return;
                }
                if ("list".equals(query.get("comp"))) {
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults><Blobs>");
                    for (String k : list(object + query.getOrDefault("prefix", "")))
                        xml.append("<Blob><Name>").append(k).append("</Name></Blob>");
                    send(ex, 200, xml.append("</Blobs></EnumerationResults>").toString());
                    return;
                }
                if ("block".equals(query.get("comp"))) {
                    this.blocks.put(object + "\n" + query.get("blockid"), body);
                    send(ex, 201, "");
                    return;
                }
                if ("blocklist".equals(query.get("comp"))) {
                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    Matcher m = Pattern.compile("<Latest>([^<]*)</Latest>").matcher(new String(body, StandardCharsets.UTF_8));
                    while (m.find()) {
                        byte[] block = this.blocks.remove(object + "\n" + m.group(1));
                        if (block == null) {
                            send(ex, 400, "<Error><Code>InvalidBlockList</Code></Error>");
                            return;
                        }
                        blob.write(block);
                    }
                    store(ex, object, blob.toByteArray(), "x-ms-meta-");
                    return;
                }
                if ("metadata".equals(query.get("comp"))) {
                    writeMetadata(ex, object, "x-ms-meta-");
                    send(ex, 200, "");
                    return;
                }
            } else if (!sign(ex.getRequestMethod() + "\n/" + object).equals(query.get("X-Goog-Signature"))) {
                send(ex, 403, "<Error><Code>SignatureDoesNotMatch</Code></Error>");
                return;
            }
            switch (ex.getRequestMethod()) {
                case "PUT":
                    store(ex, object, body, query.containsKey("X-Goog-Signature") ? "x-goog-meta-" : "x-amz-meta-");
                    return;
                case "GET":
                case "HEAD":
                    byte[] data = read(object);
                    if (data == null) {
                        send(ex, 404, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>");
                        return;
                    }
                    metadata(object).forEach((k, v) -> ex.getResponseHeaders().set((String) k, (String) v));
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    boolean head = ex.getRequestMethod().equals("HEAD");
                    ex.sendResponseHeaders(200, head || data.length == 0 ? -1 : data.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        if (!head) out.write(data);
                    }
                    return;
                default:
                    send(ex, 405, "");
            }
        } catch (Exception e) {
            send(ex, 500, "<Error><Code>InternalError</Code><Message>" + e + "</Message></Error>");
        }
    }

    private void store(HttpExchange ex, String object, byte[] data, String metaPrefix) throws IOException {
        Path p = this.folder.resolve(object).normalize();
        if (!p.startsWith(this.folder) || p.startsWith(this.folder.resolve(".meta"))) {
            send(ex, 400, "<Error><Code>InvalidKey</Code></Error>");
            return;
        }
        Files.createDirectories(p.getParent());
        Files.write(p, data);
        writeMetadata(ex, object, metaPrefix);
        send(ex, 201, "");
    }

    /** The request's metadata headers replace the object's. */
    private void writeMetadata(HttpExchange ex, String object, String prefix) throws IOException {
        Properties meta = new Properties();
        ex.getRequestHeaders().forEach((k, v) -> {
            if (k.toLowerCase().startsWith(prefix)) meta.setProperty(k.toLowerCase(), v.get(0));
        });
        Path p = this.folder.resolve(".meta").resolve(object);
        Files.createDirectories(p.getParent());
        try (OutputStream out = Files.newOutputStream(p)) { meta.store(out, null); }
    }

    /** Checks an AWS Signature Version 4 over the request as sent, and the payload against its hash. */
    private boolean s3Signed(HttpExchange ex, String auth, String rawQuery, byte[] body) throws Exception {
        Matcher m = Pattern.compile("Credential=([^/]+)/(\\d{8})/([^/]+)/s3/aws4_request,\\s*SignedHeaders=([^,]+),\\s*Signature=(\\w+)").matcher(auth);
        if (!m.find() || !m.group(1).equals(this.accessKey)) return false;
        String payloadHash = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (!"UNSIGNED-PAYLOAD".equals(payloadHash) && !hex(MessageDigest.getInstance("SHA-256").digest(body)).equals(payloadHash)) return false;
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (!rawQuery.isEmpty())
            for (String p : rawQuery.split("&")) params.put(p.contains("=") ? p.substring(0, p.indexOf('=')) : p, p.contains("=") ? p.substring(p.indexOf('=') + 1) : "");
        StringBuilder canonical = new StringBuilder(ex.getRequestMethod()).append('\n').append(ex.getRequestURI().getRawPath()).append('\n');
        StringBuilder q = new StringBuilder();
        params.forEach((k, v) -> q.append(q.length() > 0 ? "&" : "").append(k).append('=').append(v));
        canonical.append(q).append('\n');
        for (String h : m.group(4).split(";"))
            canonical.append(h).append(':').append(ex.getRequestHeaders().getFirst(h).trim()).append('\n');
        canonical.append('\n').append(m.group(4)).append('\n').append(payloadHash);
        String scope = m.group(2) + "/" + m.group(3) + "/s3/aws4_request";
        String toSign = "AWS4-HMAC-SHA256\n" + ex.getRequestHeaders().getFirst("x-amz-date") + "\n" + scope + "\n"
            + hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + this.secretKey).getBytes(StandardCharsets.UTF_8);
        for (String part : new String[] {m.group(2), m.group(3), "s3", "aws4_request"}) key = hmac(key, part);
        return hex(hmac(key, toSign)).equals(m.group(5));
    }

    private String sign(String text) throws Exception {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(this.signingKey, text));
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] data) { return HexFormat.of().formatHex(data); }

    private static String encode(String key) {
        return java.net.URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        RestStandIn.send(ex, status, text.getBytes(StandardCharsets.UTF_8), "application/xml");
    }
}
