package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A server-side connection on an accepted socket, forwarding its events. */
class ClientConnectionTest
{
    /** Accepts one client that runs talk, and reads its connection until it ends. */
    private static Server serve(Object param, boolean flag, ClientAction talk) throws Exception {
        Server server = new Server();
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread client = new Thread(() -> {
                try (Socket s = new Socket("127.0.0.1", listener.getLocalPort())) {
                    talk.run(s);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            client.start();
            try (Socket accepted = listener.accept()) {
                ClientConnection connection = new ClientConnection(server, accepted, param, "c1");
                server.connection = connection;
                connection.setFlag(flag);
                connection.prepare();
                connection.readFrom(accepted.getInputStream());
            }
            client.join();
        }
        return server;
    }

    @Test
    void forwardsDataAndCloseToItsServer() throws Exception {
        Server server = serve(new BaseConnection.SessionContext(), true, s -> {
            OutputStream out = s.getOutputStream();
            out.write(new byte[] {0x14, 0, 0, 0x0C});
            out.flush();
            Thread.sleep(300);
            out.write("hello".getBytes());
        });
        assertEquals(List.of("bytes c1 hello", "unregister c1"), server.events);
        server.connection.setSessionLabel("night");
        assertEquals("night", server.connection.getSessionLabel());
    }

    @Test
    void resetConnectionIsAnError() throws Exception {
        Server server = serve(null, false, s -> {
            s.getOutputStream().write("x".getBytes());
            s.setSoLinger(true, 0);
        });
        assertTrue(server.events.stream().anyMatch(e -> e.startsWith("error c1 401")), server.events.toString());
        assertEquals("unregister c1", server.events.get(server.events.size() - 1));
        assertEquals("*", server.connection.getSessionLabel());
        assertEquals(702, assertThrows(DriverException.class, server.connection::clone).getErrorCode());
    }

    interface ClientAction
    {
        void run(Socket s) throws Exception;
    }

    static class Server implements ServerHandler
    {
        final List<String> events = new ArrayList<String>();
        ClientConnection connection;

        public void notice(Object id, int type, String message) { events.add("notice " + id); }
        public void unregister(String id) { events.add("unregister " + id); }
        public void dispatchBytes(Object id, byte[] message, boolean flag) { events.add("bytes " + id + " " + new String(message)); }
        public void warn(Object id, int warnId, String message) { events.add("warn " + id); }
        public void error(Object id, int errorId, String message) { events.add("error " + id + " " + errorId); }
        public void dispatchRecord(String id, byte[] data, String a, String b, String c, boolean[] isSet) { }
        public void cancel(String id, String param) { }
        public void dispatchDescribe(String id, String a, String b, int[] c, String[] d, String[] e, String[] f) { }
    }
}
