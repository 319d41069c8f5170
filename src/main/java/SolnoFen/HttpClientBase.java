package SolnoFen;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The base of the HTTP client components: sends a GET, keeps the reply's headers and body, and
 * raises its status, errors and redirects through overridable notify methods. Settings by name:
 * UserAgent.
 */
public class HttpClientBase extends ByteConstants
{
    protected final Object syncKey;
    private String userAgent = "";
    /** 0: redirects are not followed (a 3xx reply is an error); 1: followed. */
    private int followRedirects = 1;
    private String transferredHeaders = "";
    private byte[] responseData = EMPTY_BYTES;

    public HttpClientBase(Object platform, Object syncKey) {
        super(platform);
        this.syncKey = syncKey;
    }

    public void reset() {
        resetState();
    }

    protected void resetState() {
        this.transferredHeaders = "";
        this.responseData = EMPTY_BYTES;
    }

    public void setFollowRedirects(int value) { this.followRedirects = value; }

    /** The status line and headers of the last reply, one a line. */
    public String getTransferredHeaders() { return this.transferredHeaders; }

    public byte[] getResponseData() { return this.responseData; }

    public void notifyError(int code, String description, String location) {
    }

    public void notifyStatus(int level, String description) {
    }

    /** Asked before a redirect that a document names is followed; accepted[0] = false refuses it. */
    public void checkRedirect(String location, boolean[] accepted) {
    }

    @Override
    protected String handleConfig(ConfigOption option) throws DriverException {
        if (option.matches("UserAgent")) {
            if (option.isGet()) return this.userAgent;
            this.userAgent = option.getValue();
            return "";
        }
        return super.handleConfig(option);
    }

    /** GETs url; a reply other than 2xx, or no reply, is a DriverException. */
    protected void sendRequest(String url) throws DriverException {
        // Only the last reply is cleared here: a subclass's resetState would drop its settings too.
        this.transferredHeaders = "";
        this.responseData = EMPTY_BYTES;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setInstanceFollowRedirects(this.followRedirects == 1);
            if (!this.userAgent.isEmpty()) http.setRequestProperty("User-Agent", this.userAgent);
            notifyStatus(1, "GET " + url);
            int code = http.getResponseCode();
            StringBuilder headers = new StringBuilder();
            for (Map.Entry<String, List<String>> h : http.getHeaderFields().entrySet()) {
                for (String v : h.getValue()) headers.append(h.getKey() == null ? v : h.getKey() + ": " + v).append("\r\n");
            }
            this.transferredHeaders = headers.toString();
            InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
            byte[] body = in == null ? EMPTY_BYTES : in.readAllBytes();
            if (code / 100 != 2) {
                notifyError(code, http.getResponseMessage(), url);
                throw new DriverException(code, "HTTP " + code + " " + http.getResponseMessage() + " from " + url);
            }
            this.responseData = body;
        } catch (IOException e) {
            notifyError(151, StringUtils.getMessage(e), url);
            throw new DriverException(e, 151, "Request to " + url + " failed: " + StringUtils.getMessage(e));
        }
    }
}
