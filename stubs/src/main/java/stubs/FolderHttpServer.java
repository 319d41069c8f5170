// Stands in for a web server that serves files from a folder, and so also for an SMP (PEPPOL
// Service Metadata Publisher): a GET of /<path> returns the file at that decoded path under the
// folder (for a folder, its index.xml), so an SMP's service group for a participant is
// <participant>/index.xml and a document's metadata is <participant>/services/<document>.
// A missing file is 404.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FolderHttpServer
{
    private final Path folder;
    private final HttpServer server;

    public FolderHttpServer(String folder) throws IOException {
        this.folder = Paths.get(folder).toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /** The server's base URL, ending in "/". */
    public String getUrl() { return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/"; }

    public void stop() { this.server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        Path file = this.folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (Files.isDirectory(file)) file = file.resolve("index.xml");
        boolean found = file.startsWith(this.folder) && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes("UTF-8");
        if (found && file.toString().endsWith(".xml")) exchange.getResponseHeaders().add("Content-Type", "text/xml");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Argument: the folder. Prints the base URL and serves until stopped. */
    public static void main(String[] args) throws Exception {
        System.out.println(new FolderHttpServer(args[0]).getUrl());
    }
}
