package SolnoFen;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * One accepted socket on the server side. readStream reads it until it ends and raises onData for
 * each block received, onError when reading fails, and onClose at the end. The other events are
 * raised by the protocol built on it; here they do nothing.
 */
public class BaseConnection extends ByteConstants
{
    protected final Socket socket;
    /** The connection's session; its context is the param given when that is a SessionContext. */
    protected final ConnectionSession currentSession;

    public BaseConnection(Object platform, Socket socket, Object param) {
        super(platform);
        this.socket = socket;
        this.currentSession = new ConnectionSession(param instanceof SessionContext ? (SessionContext) param : null);
    }

    /** The remote address and port, "host:port". */
    public String getName() {
        return this.socket.getInetAddress().getHostAddress() + ":" + this.socket.getPort();
    }

    public boolean hasFlag() { return isFlag(); }
    public void setFlag(boolean b) { }
    public boolean isFlag() { return false; }
    public void prepare() { }

    public void readStream(InputStream in) {
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) onData(Arrays.copyOf(buffer, n), false);
        } catch (IOException e) {
            onError(401, "Read failed: " + StringUtils.getMessage(e));
        } finally {
            onClose();
        }
    }

    public void onNotice(int type, String message) { }
    public void onClose() { }
    public void onData(byte[] message, boolean flag) { }
    public void onWarning(int warnId, String message) { }
    public void onError(int errorId, String message) { }
    public void onRecord(byte[] data, String param, String param2, String param3, boolean[] isSet) { }
    public void onCancel(String param) { }
    public void onRecords(String param, byte[] data, String param3, String param4, String param5, boolean[] isSet) { }
    public void onText(String param, String param2) { }
    public void onDescribe(String ignored, String param, String param2, int[] param3, String[] param4, String[] param5, String[] param6) { }

    /** A connection's session: its context, or null when it has none. */
    public static class ConnectionSession
    {
        private final SessionContext context;

        ConnectionSession(SessionContext context) { this.context = context; }

        public SessionContext getContext() { return this.context; }
    }

    /** What a server keeps for a session: its label. */
    public static class SessionContext
    {
        private String label = "";

        public String getLabel() { return this.label; }
        public void setLabel(String label) { this.label = label; }
    }
}
