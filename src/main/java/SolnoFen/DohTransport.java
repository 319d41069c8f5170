package SolnoFen;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLContext;

/**
 * One HTTP exchange at a time for DNS over HTTPS: execute(1) GETs the url, execute(2) POSTs the
 * post data, and the reply body is read back with getResponseBody. With useTls an http:// url is
 * sent as https://, trusting what the default SSLContext trusts.
 */
public class DohTransport
{
    private final ChannelListener listener;
    private boolean useTls;
    private int timeout = 60;
    private String url = "";
    private byte[] postData = ByteConstants.EMPTY_BYTES;
    private String contentType;
    private String accept;
    private byte[] responseBody = ByteConstants.EMPTY_BYTES;
    private URI remote = URI.create("http://localhost/");
    private CompletableFuture<HttpResponse<byte[]>> pending;

    public DohTransport(ChannelListener listener, Object conn) {
        this.listener = listener;
    }

    public void setUseTls(boolean value) { this.useTls = value; }
    public void setTimeout(int seconds) { this.timeout = seconds; }
    public void setUrl(String value) { this.url = value; }
    public void setPostData(byte[] data, int offset, int length) { this.postData = Arrays.copyOfRange(data, offset, offset + length); }
    public void setContentType(String value) { this.contentType = value; }
    public void setAccept(String value) { this.accept = value; }
    public byte[] getResponseBody() { return this.responseBody; }
    public String getRemoteHost() { return this.remote.getHost(); }
    public int getRemotePort() { return this.remote.getPort() >= 0 ? this.remote.getPort() : "https".equals(this.remote.getScheme()) ? 443 : 80; }

    /** Sends the request (1 = GET, 2 = POST) and waits for the reply. */
    public void execute(int method) {
        this.remote = URI.create(this.useTls && this.url.startsWith("http://") ? "https://" + this.url.substring(7) : this.url);
        HttpRequest.Builder request = HttpRequest.newBuilder(this.remote).timeout(Duration.ofSeconds(this.timeout));
        if (this.accept != null) request.header("Accept", this.accept);
        if (method == 2) {
            if (this.contentType != null) request.header("Content-Type", this.contentType);
            request.POST(HttpRequest.BodyPublishers.ofByteArray(this.postData));
        }
        try {
            HttpClient client = HttpClient.newBuilder().sslContext(SSLContext.getDefault())
                .connectTimeout(Duration.ofSeconds(this.timeout)).build();
            this.pending = client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            HttpResponse<byte[]> response = this.pending.get();
            if (response.statusCode() / 100 != 2) {
                throw new DriverException(response.statusCode(), "HTTP " + response.statusCode() + " from " + this.remote);
            }
            this.responseBody = response.body();
        } catch (ExecutionException e) {
            throw new DriverException(e.getCause(), 301, "Request to " + this.remote + " failed: " + StringUtils.getMessage(e.getCause()));
        } catch (GeneralSecurityException | InterruptedException | java.util.concurrent.CancellationException e) {
            throw new DriverException(e, 301, "Request to " + this.remote + " failed: " + StringUtils.getMessage(e));
        } finally {
            this.pending = null;
        }
    }

    /** Each reply is read whole in execute, so there is nothing to flush. */
    public void flush() {
    }

    public void close() {
        cancel();
    }

    /** Abandons a request still waiting for its reply. */
    public void cancel() {
        CompletableFuture<HttpResponse<byte[]>> request = this.pending;
        if (request != null) request.cancel(true);
    }

    /** Replies are read whole, so there is no reading to pause. */
    public void setPaused(boolean receive, boolean send) {
    }
}
