/*
 * Checks RequestBodyReader against a live Jetty server and against proxy requests. In the first
 * test an anonymous servlet builds a reader from the incoming request into the captured field, and
 * the test reads that field once the client's send has returned. The reader keeps the body bytes
 * and a text form that contains the header lines. The second test passes a null request and
 * proxies whose getInputStream returns null or throws, and checks the DriverException codes and
 * messages.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

/** Servlet request capture, in Jetty. */
class RequestBodyReaderTest
{
    /**
     * Set on the server's request thread and read by the test only after the response has arrived.
     */
    private RequestBodyReader captured;

    @Test
    void aServletInJettyCopiesTheHeadersAndTheBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) {
                captured = new RequestBodyReader(req);
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            byte[] body = new byte[10000];
            // The byte values run 0 to 255 and wrap, so bytes out of order or missing show up in
            // the array comparison.
            for (int i = 0; i < body.length; i++) body[i] = (byte) i;
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/capture"))
                    .header("X-Trace", "42").POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
            HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
            assertEquals(200, client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode());
            assertArrayEquals(body, captured.getBodyBytes());
            // Each header appears in the text as a Name: value line ending in CRLF, and
            // Content-Length matches the 10000 bytes sent.
            assertTrue(captured.getBodyText().contains("X-Trace: 42\r\n"), captured.getBodyText());
            assertTrue(captured.getBodyText().contains("Content-Length: 10000\r\n"), captured.getBodyText());
        } finally {
            server.stop();
        }
    }

    /**
     * A dynamic proxy that answers getHeaderNames with no names. Every other call, getInputStream
     * included, throws the given exception or returns the given object.
     */
    private static HttpServletRequest request(Object inputStreamOrError) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getHeaderNames")) return Collections.emptyEnumeration();
                    if (inputStreamOrError instanceof Exception) throw (Exception) inputStreamOrError;
                    return inputStreamOrError;
                });
    }

    @Test
    void errorsKeepTheirCodes() {
        // A null request and a missing input stream share code 704. A read failing with an
        // IOException gives 703, with the cause's text after "System error: ".
        assertEquals(704, assertThrows(DriverException.class, () -> new RequestBodyReader(null)).getErrorCode());
        DriverException noStream = assertThrows(DriverException.class, () -> new RequestBodyReader(request(null)));
        assertEquals(704, noStream.getErrorCode());
        assertEquals("Cannot get request inputStream.", noStream.getMessage());
        DriverException broken = assertThrows(DriverException.class,
                () -> new RequestBodyReader(request(new IOException("connection reset"))));
        assertEquals(703, broken.getErrorCode());
        assertTrue(broken.getMessage().startsWith("System error: "), broken.getMessage());
        assertTrue(broken.getMessage().contains("connection reset"), broken.getMessage());
    }
}
