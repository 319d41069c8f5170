package SolnoFen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Runs one HTTP request on the JDK's client and hands its status, headers and body to an
 * HttpEventListener. With decompress, a gzip body (by its Content-Encoding or its first bytes) is
 * handed on inflated, unless the context allows no HTTP compression. A status that is not
 * accepted is an error: 429 and 5xx are worth a retry.
 */
public class HttpRequestBuilder
{
    /** Headers the JDK client sets itself and refuses from callers (Connection: keep-alive is its default). */
    private static final Set<String> CLIENT_HEADERS = Set.of("connection", "content-length", "expect", "host", "upgrade");
    private static HttpClient client;

    private final HttpRequestContext context;
    private final boolean decompress;
    private HttpEventListener listener;
    private byte[] body = new byte[0];
    private byte[] lastResponse;
    private final Hashtable<String, String> responseHeaders = new Hashtable<String, String>();

    public HttpRequestBuilder(HttpRequestContext context) {
        this(context, true);
    }

    public HttpRequestBuilder(HttpRequestContext context, boolean decompress) {
        this.context = context;
        this.decompress = decompress;
    }

    public void setListener(HttpEventListener listener) { this.listener = listener; }
    public void setBody(byte[] body) { this.body = body; }
    public void setRequestBody(byte[] body) { setBody(body); }
    public void setRequestText(String text) { setBody(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)); }

    public void execute() throws CoreException { send("GET", HttpRequest.BodyPublishers.noBody()); }
    public void executeWithBody() throws CoreException { send("POST", HttpRequest.BodyPublishers.ofByteArray(this.body)); }
    public void executePut() throws CoreException { executeMethod("PUT"); }
    public void executeHead() throws CoreException { executeMethod("HEAD"); }

    /** Sends the request with that verb; GET and HEAD carry no body. */
    public void executeMethod(String verb) throws CoreException {
        boolean bodiless = verb == null || verb.equalsIgnoreCase("GET") || verb.equalsIgnoreCase("HEAD");
        send(verb == null ? "GET" : verb.toUpperCase(), bodiless ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(this.body));
    }

    /** The headers of the last response, the first value of each. */
    public Hashtable<String, String> getResponseHeaders() { return this.responseHeaders; }

    /** The client, made anew when the default TLS context (the certificates trusted) changed. */
    private static synchronized HttpClient client() throws java.security.NoSuchAlgorithmException {
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getDefault();
        if (client == null || client.sslContext() != tls)
            client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).sslContext(tls).build();
        return client;
    }

    public void close() { }
    public void release() { close(); }

    /** Sends the body and returns the response as text. */
    public String post() throws CoreException {
        executeWithBody();
        return getLastResponse();
    }

    public String get() throws CoreException {
        execute();
        return getLastResponse();
    }

    /** The text of the last response, an error response included. */
    public String getLastResponse() {
        return this.lastResponse == null ? null : new String(this.lastResponse, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The bytes of the last response, inflated when it was gzip and asked so. */
    public byte[] getResponseBytes() { return this.lastResponse; }

    private void send(String method, HttpRequest.BodyPublisher publisher) throws CoreException {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(this.context.getUrl())).method(method, publisher);
        if (this.context.getTimeout() > 0) b.timeout(Duration.ofSeconds(this.context.getTimeout()));
        for (Map.Entry<String, String> h : this.context.getHeaders().entrySet()) {
            if (!CLIENT_HEADERS.contains(h.getKey().toLowerCase())) b.header(h.getKey(), h.getValue());
        }
        if (this.context.getAuthorization() != null) b.header("Authorization", this.context.getAuthorization());
        this.lastResponse = new byte[0];
        HttpResponse<InputStream> response;
        try {
            response = client().send(b.build(), HttpResponse.BodyHandlers.ofInputStream());
        } catch (HttpTimeoutException e) {
            throw new RetryableException("CoreException", "The request to " + this.context.getUrl() + " timed out.", 0);
        } catch (IOException e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CoreException("CoreException", "The request was interrupted.", e);
        }
        int status = response.statusCode();
        this.responseHeaders.clear();
        for (Map.Entry<String, List<String>> h : response.headers().map().entrySet()) {
            if (!h.getValue().isEmpty()) this.responseHeaders.put(h.getKey(), h.getValue().get(0));
        }
        if (this.listener != null) {
            this.listener.onStatus(status, method + " " + this.context.getUrl());
            for (Map.Entry<String, List<String>> h : response.headers().map().entrySet()) {
                for (String v : h.getValue()) this.listener.onHeader(h.getKey(), v);
            }
        }
        byte[] data;
        try (InputStream in = response.body()) {
            data = in.readAllBytes();
            boolean gzip = response.headers().firstValue("Content-Encoding").map(v -> v.equalsIgnoreCase("gzip")).orElse(false)
                || (data.length > 2 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B);
            if (this.decompress && gzip && this.context.getAllowCompression()) {
                data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
            }
        } catch (IOException e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }
        this.lastResponse = data;
        boolean accepted = false;
        for (int code : this.context.getAcceptedCodes()) accepted |= code == status;
        if (!accepted) {
            String message = "HTTP " + status + " from " + this.context.getUrl() + ": " + this.context.mask(getLastResponse());
            if (status == 429 || status >= 500) {
                int after = StringUtils.parseInt(response.headers().firstValue("Retry-After").orElse(null), 0) * 1000;
                throw new RetryableException("CoreException", message, after);
            }
            throw new CoreException("CoreException", message);
        }
        if (this.listener != null) {
            this.listener.onData(1, data, 0, data.length);
            this.listener.onEnd(null);
        }
    }
}
