package SolnoFen;

import java.util.LinkedHashMap;

/**
 * What one HTTP request is made of: its URL, headers, authorization and the status codes that
 * count as success. The connection properties it is made from give the timeout ("Timeout", in
 * seconds; 0 waits without end).
 */
public class HttpRequestContext
{
    private final JsonNode properties;
    private String url;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
    private String authorization;
    private int[] acceptedCodes = {200, 201, 202, 204, 206};
    private boolean maskSensitiveValues;
    private boolean allowCompression = true;
    private String[] sensitiveFieldNames = new String[0];

    public HttpRequestContext(JsonNode properties) {
        this.properties = properties;
    }

    public void setUrl(String url) { this.url = url; }
    /** The URL set, or else the "url" of the properties. */
    public String getUrl() { return this.url != null || this.properties == null ? this.url : this.properties.getProperty("url"); }

    public void setHeader(String name, String value) { this.headers.put(name, value); }
    public void addHeader(String name, String value) { setHeader(name, value); }
    public LinkedHashMap<String, String> getHeaders() { return this.headers; }
    public String[] getHeaderNames() { return this.headers.keySet().toArray(new String[0]); }
    public String[] getHeaderList() { return getHeaderNames(); }
    /**
     * The headers sent exactly as the caller set them. The JDK client sends every header as it
     * was set, in its case, and reports all response headers, so these lists change nothing.
     */
    public void setExemptHeaderNames(String names) { }
    public void setHeaderList(String names) { }
    public void setKeepHeaderCase(boolean keep) { }
    public void setCaseSensitiveHeader(String name) { }
    public void setCaptureResponseHeaders(boolean capture) { }
    public void setResponseHeadersToCapture(String names) { }
    /** "AllowHTTPCompression=False": the body is taken as sent, a gzip body is not inflated. */
    public void setOptions(String options) { this.allowCompression = !StringUtils.equalsIgnoreCase(options, "AllowHTTPCompression=False"); }
    public boolean getAllowCompression() { return this.allowCompression; }
    /** Responses are read whole, so the buffer size changes nothing. */
    public void setBufferSize(int size) { }

    public void setAccept(String accept) { setHeader("Accept", accept); }
    public void setContentType(String contentType) { setHeader("Content-Type", contentType); }
    /** The JDK client keeps connections alive by itself. */
    public void setKeepAlive(boolean keepAlive) { }

    /** "Basic" with no user sends no credentials; any other value is the Authorization header. */
    public void setAuthorization(String authorization) {
        this.authorization = StringUtils.equalsIgnoreCase(authorization, "Basic") ? null : authorization;
    }
    public String getAuthorization() { return this.authorization; }
    /** "none" sends no Authorization header. */
    public void setAuthType(String authType) {
        if (StringUtils.equalsIgnoreCase(authType, "none")) this.authorization = null;
    }

    /** An empty user sends no user credentials. */
    public void setUser(String user) {
        if (StringUtils.isEmpty(user)) this.authorization = null;
    }
    public void setAuthScheme(String scheme) { setAuthType(scheme); }

    public int[] getAcceptedCodes() { return this.acceptedCodes; }
    public void setAcceptedCodes(int[] codes) { this.acceptedCodes = codes; }

    /** With masking on, the values of the named fields (such as AWS_SECRET_KEY) are hidden from error messages. */
    public void setMaskSensitiveValues(boolean mask) { this.maskSensitiveValues = mask; }
    public void setSensitiveFieldNames(String names) { this.sensitiveFieldNames = StringUtils.split(names, true, ","); }

    /** text with the JSON values of the sensitive fields replaced by "******" while masking is on. */
    public String mask(String text) {
        if (!this.maskSensitiveValues || text == null) return text;
        for (String name : this.sensitiveFieldNames) {
            text = text.replaceAll("(?i)(\"" + java.util.regex.Pattern.quote(name) + "\"\\s*:\\s*\")[^\"]*\"", "$1******\"");
        }
        return text;
    }

    public int getTimeout() {
        return StringUtils.parseInt(this.properties == null ? null : this.properties.getProperty("Timeout"), 60);
    }
}
