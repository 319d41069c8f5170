package SolnoFen;

import java.nio.charset.StandardCharsets;

/**
 * Runs a request built with HttpRequestBuilder with the verb given (GET by default) and returns
 * its body. After a failure, getResponseBody still gives what the server answered.
 */
public class HttpExecutor
{
    private HttpRequestBuilder last;

    public byte[] execute(HttpRequestBuilder builder, String verb) throws CoreException {
        this.last = builder;
        builder.executeMethod(verb);
        return builder.getResponseBytes();
    }
    public byte[] fetchBytes(HttpRequestBuilder builder, String verb) throws CoreException { return execute(builder, verb); }

    public String send(HttpRequestBuilder builder, String verb) throws CoreException {
        return new String(execute(builder, verb), StandardCharsets.UTF_8);
    }
    public String executeForString(HttpRequestBuilder builder) throws CoreException { return send(builder, "GET"); }
    public String fetchString(HttpRequestBuilder builder) throws CoreException { return send(builder, "GET"); }

    /** The text of the last response, "" when none came. */
    public String getResponseBody() {
        String body = this.last == null ? null : this.last.getLastResponse();
        return body == null ? "" : body;
    }
}
