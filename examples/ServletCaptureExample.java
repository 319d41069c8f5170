package SolnoFen;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Runs a servlet that copies each request with RequestBodyReader in Jetty on 127.0.0.1, sends it a
 * POST with a body, a GET without one and a request whose reader was taken first, then hands
 * RequestBodyReader a null request.
 */
public class ServletCaptureExample {
    static class CaptureServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.setContentType("text/plain;charset=utf-8");
            // With the readerFirst query, getReader is called before RequestBodyReader is built,
            // so the copy starts from a request whose reader is already taken.
            if ("readerFirst".equals(req.getQueryString())) req.getReader();
            try {
                RequestBodyReader copy = new RequestBodyReader(req);
                resp.getWriter().print(copy.getBodyText() + "body, " + copy.getBodyBytes().length + " bytes: "
                        + new String(copy.getBodyBytes(), StandardCharsets.UTF_8));
            } catch (DriverException e) {
                resp.setStatus(500);
                resp.getWriter().print("DriverException " + e.getErrorCode() + ": " + e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system choose a free port, and the port actually bound is read from the
        // first connector after start.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new CaptureServlet()), "/capture");
        server.setHandler(context);
        server.start();
        String url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/capture";
        try {
            HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
            // The first body has 20 characters but 21 bytes, because ofString encodes as UTF-8 and
            // ü takes two bytes.
            HttpRequest[] requests = {
                HttpRequest.newBuilder(URI.create(url)).header("X-Trace", "42")
                        .POST(HttpRequest.BodyPublishers.ofString("name=Ann&city=Zürich")).build(),
                HttpRequest.newBuilder(URI.create(url)).GET().build(),
                HttpRequest.newBuilder(URI.create(url + "?readerFirst")).POST(HttpRequest.BodyPublishers.ofString("x")).build() };
            for (HttpRequest request : requests) {
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                System.out.println("== " + request.method() + " " + request.uri() + " -> " + response.statusCode());
                System.out.println(response.body());
            }
        } finally {
            // The server is stopped even when a send fails, and this happens before the
            // null-request case, which needs no server.
            server.stop();
        }
        try {
            new RequestBodyReader(null);
        } catch (DriverException e) {
            System.out.println("== null request -> DriverException " + e.getErrorCode() + ": " + e.getMessage());
        }
    }
}
