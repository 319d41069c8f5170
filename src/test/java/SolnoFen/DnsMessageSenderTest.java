package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import stubs.DnsStandIn;
import stubs.TlsFiles;

/** DNS queries over TCP, TLS and HTTPS, answered by a DNS stand-in. */
class DnsMessageSenderTest
{
    static DnsStandIn dns;
    static SSLContext previousDefault;
    static int tcpPort, tlsPort;
    static String httpsUrl;

    @BeforeAll
    static void start() throws Exception {
        dns = new DnsStandIn("www.example.test. 300 IN A 192.0.2.10\nmail.example.test. 300 IN MX 10 mx.example.test.\n");
        SSLContext server = TlsFiles.serverContext("stubs/tls/standin.p12", "standin");
        tcpPort = dns.startStream(null);
        tlsPort = dns.startStream(server);
        httpsUrl = dns.startHttps(server);
        previousDefault = SSLContext.getDefault();
        SSLContext.setDefault(TlsFiles.clientContext("stubs/tls/standin.p12", "standin"));
    }

    @AfterAll
    static void stop() throws Exception {
        SSLContext.setDefault(previousDefault);
        dns.stop();
    }

    private static byte[] query(String name, int type) throws Exception {
        return Message.newQuery(Record.newRecord(Name.fromString(name), type, DClass.IN)).toWire();
    }

    private static DnsResolver resolver(int mode, int port) {
        DnsResolver resolver = new DnsResolver();
        resolver.setTransportMode(mode);
        resolver.setServerHost("127.0.0.1");
        resolver.setServerPort(port);
        resolver.setTimeout(5);
        return resolver;
    }

    private static String firstAnswer(byte[] reply) throws Exception {
        return new Message(reply).getSectionArray(Section.ANSWER)[0].rdataToString();
    }

    @Test
    void queriesOverTcpAndTls() throws Exception {
        for (int[] modePort : new int[][] {{1, tcpPort}, {2, tlsPort}}) {
            DnsResolver resolver = resolver(modePort[0], modePort[1]);
            DnsMessageSender sender = new DnsMessageSender(null, null, resolver);
            sender.setActive(true);
            byte[] q = query("www.example.test.", Type.A);
            sender.sendRequest(q, q.length);
            assertEquals("192.0.2.10", firstAnswer(resolver.nextResponse()), "mode " + modePort[0]);
            q = query("mail.example.test.", Type.MX);
            sender.sendRequest(q, q.length);
            assertEquals("10 mx.example.test.", firstAnswer(resolver.nextResponse()), "mode " + modePort[0]);
            sender.close();
        }
    }

    @Test
    void queriesOverHttpsInEachFormat() throws Exception {
        for (int format = 0; format <= 2; format++) {
            DnsResolver resolver = resolver(3, 0);
            resolver.setServerUrl(httpsUrl);
            resolver.setQueryFormat(format);
            resolver.setQueryName("www.example.test");
            DnsMessageSender sender = new DnsMessageSender(null, null, resolver);
            sender.setActive(true);
            byte[] q = query("www.example.test.", Type.A);
            sender.sendRequest(q, q.length);
            byte[] reply = resolver.nextResponse();
            if (format < 2) assertEquals("192.0.2.10", firstAnswer(reply));
            else assertTrue(new String(reply, "UTF-8").contains("\"data\":\"192.0.2.10\""));
        }
    }

    /** A reply that arrives in two pieces is handed on whole, once all of it is there. */
    @Test
    void splitReplyIsJoined() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread server = new Thread(() -> {
                try (Socket s = peer.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] q = new byte[in.readUnsignedShort()];
                    in.readFully(q);
                    byte[] reply = dns.answer(q);
                    byte[] framed = ByteSlicer.concat(ByteSlicer.toBytes(reply.length, 2), reply);
                    OutputStream out = s.getOutputStream();
                    out.write(framed, 0, framed.length - 1);
                    out.flush();
                    Thread.sleep(300);
                    out.write(framed, framed.length - 1, 1);
                    out.flush();
                    Thread.sleep(300);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            server.start();
            DnsResolver resolver = resolver(1, peer.getLocalPort());
            DnsMessageSender sender = new DnsMessageSender(null, null, resolver);
            sender.setActive(true);
            byte[] q = query("www.example.test.", Type.A);
            sender.sendRequest(q, q.length);
            assertEquals("192.0.2.10", firstAnswer(resolver.nextResponse()));
            server.join();
        }
    }

    /** Two replies that arrive in one piece are both handed on. */
    @Test
    void twoRepliesInOnePieceAreBothHandedOn() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread server = new Thread(() -> {
                try (Socket s = peer.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] framed = new byte[0];
                    for (int i = 0; i < 2; i++) {
                        byte[] q = new byte[in.readUnsignedShort()];
                        in.readFully(q);
                        byte[] reply = dns.answer(q);
                        framed = ByteSlicer.concat(framed, ByteSlicer.concat(ByteSlicer.toBytes(reply.length, 2), reply));
                    }
                    s.getOutputStream().write(framed);
                    s.getOutputStream().flush();
                    Thread.sleep(300);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            server.start();
            DnsResolver resolver = resolver(1, peer.getLocalPort());
            DnsMessageSender sender = new DnsMessageSender(null, null, resolver);
            sender.setActive(true);
            byte[] q = query("www.example.test.", Type.A);
            sender.sendRequest(q, q.length);
            q = query("mail.example.test.", Type.MX);
            sender.sendRequest(q, q.length);
            assertEquals("192.0.2.10", firstAnswer(resolver.nextResponse()));
            assertEquals("10 mx.example.test.", firstAnswer(resolver.nextResponse()));
            server.join();
        }
    }

    @Test
    void refusedConnectionAndDoubleActivation() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        DnsMessageSender sender = new DnsMessageSender(null, null, resolver(1, closedPort));
        sender.setActive(true);
        byte[] q = query("www.example.test.", Type.A);
        assertEquals(301, assertThrows(DriverException.class, () -> sender.sendRequest(q, q.length)).getErrorCode());
        assertEquals(104, assertThrows(DriverException.class, () -> sender.setActive(true)).getErrorCode());
    }
}
