// Stands in for a DNS server reached over TCP, over TLS (DNS over TLS) and over HTTPS (DNS over
// HTTPS: POST and GET of DNS messages, and the JSON API). It answers every query from the
// records it was given in zone-file form, with NXDOMAIN for a name it has no record of.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.xbill.DNS.Flags;
import org.xbill.DNS.Master;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class DnsStandIn
{
    private final List<Record> records = new ArrayList<Record>();
    private final List<AutoCloseable> servers = new ArrayList<AutoCloseable>();

    /** zone: records in zone-file form, with absolute names, e.g. "example.test. 300 IN A 192.0.2.1". */
    public DnsStandIn(String zone) throws IOException {
        try (Master master = new Master(new ByteArrayInputStream(zone.getBytes(StandardCharsets.UTF_8)), Name.root)) {
            for (Record r; (r = master.nextRecord()) != null; ) this.records.add(r);
        }
    }

    /** DNS over TCP (tls null) or over TLS; returns the port. */
    public int startStream(SSLContext tls) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket server = tls == null ? new ServerSocket(0, 50, loopback) : tls.getServerSocketFactory().createServerSocket(0, 50, loopback);
        this.servers.add(server);
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException closed) {
            }
        });
        acceptor.start();
        return server.getLocalPort();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] query = new byte[in.readUnsignedShort()];
                in.readFully(query);
                byte[] reply = answer(query);
                out.writeShort(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException endOfConnection) {
        }
    }

    /** DNS over HTTPS at /dns-query; returns the URL. */
    public String startHttps(SSLContext tls) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/dns-query", this::handle);
        server.start();
        this.servers.add(() -> server.stop(0));
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/dns-query";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body;
        String type = "application/dns-message";
        int status = 200;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                body = answer(exchange.getRequestBody().readAllBytes());
            } else if (query != null && query.startsWith("dns=")) {
                body = answer(Base64.getUrlDecoder().decode(query.substring(4)));
            } else {
                body = answerJson(param(query, "name"), param(query, "type"));
                type = "application/dns-json";
            }
        } catch (Exception e) {
            status = 400;
            body = ("Bad DNS query: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        for (String p : query.split("&")) {
            if (p.startsWith(name + "=")) return URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        throw new IllegalArgumentException("no " + name);
    }

    /** The reply to a DNS query message. */
    public byte[] answer(byte[] queryBytes) throws IOException {
        Message query = new Message(queryBytes);
        Record question = query.getQuestion();
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.AA);
        if (query.getHeader().getFlag(Flags.RD)) reply.getHeader().setFlag(Flags.RD);
        reply.addRecord(question, Section.QUESTION);
        for (Record r : find(question.getName(), question.getType())) reply.addRecord(r, Section.ANSWER);
        if (!known(question.getName())) reply.getHeader().setRcode(Rcode.NXDOMAIN);
        return reply.toWire();
    }

    private byte[] answerJson(String name, String type) throws IOException {
        Name n = Name.fromString(name.endsWith(".") ? name : name + ".");
        int t = Type.value(type, true);
        StringBuilder json = new StringBuilder("{\"Status\":" + (known(n) ? 0 : 3) + ",\"Question\":[{\"name\":\"" + n + "\",\"type\":" + t + "}],\"Answer\":[");
        String sep = "";
        for (Record r : find(n, t)) {
            json.append(sep).append("{\"name\":\"").append(r.getName()).append("\",\"type\":").append(r.getType())
                .append(",\"TTL\":").append(r.getTTL()).append(",\"data\":\"").append(r.rdataToString().replace("\"", "\\\"")).append("\"}");
            sep = ",";
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private List<Record> find(Name name, int type) {
        List<Record> found = new ArrayList<Record>();
        for (Record r : this.records) if (r.getName().equals(name) && (r.getType() == type || type == Type.ANY)) found.add(r);
        return found;
    }

    private boolean known(Name name) {
        for (Record r : this.records) if (r.getName().equals(name)) return true;
        return false;
    }

    public void stop() throws Exception {
        for (AutoCloseable s : this.servers) s.close();
    }

    /** Arguments: zone-file [keystore.p12 password]. Serves TCP, and with a keystore TLS and HTTPS, until stopped. */
    public static void main(String[] args) throws Exception {
        DnsStandIn dns = new DnsStandIn(Files.readString(Paths.get(args[0])));
        System.out.println("tcp port " + dns.startStream(null));
        if (args.length > 2) {
            SSLContext tls = TlsFiles.serverContext(args[1], args[2]);
            System.out.println("tls port " + dns.startStream(tls));
            System.out.println("https url " + dns.startHttps(tls));
        }
    }
}
