/*
 * Opens a client socket, plain or TLS, bound to an optional local address, and starts one daemon
 * reader thread per connection that passes each received block to the listener. Sends write
 * straight to the socket's output stream. close clears the socket field before closing, so a
 * reader can tell a deliberate close or a reconnect from a lost connection. setPaused holds the
 * reader after it has read a block and before it delivers it. Connect errors become
 * DriverException 301, send and flush errors 303, and reader errors reach onFailure as 304.
 */
package SolnoFen;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * A client TCP connection, over TLS when useTls is set (trusting what the default SSLContext
 * trusts). A reader thread hands every block received to the ChannelListener's onData; a broken
 * connection goes to onFailure.
 */
public class TcpTransport
{
    private final ChannelListener listener;
    private boolean useTls;
    /** Connect timeout in seconds. */
    private int timeout = 60;
    private int pendingBytes;
    private String remoteHost = "";
    private int remotePort;
    private String localHost = "";
    private int localPort;
    private Socket socket;
    private boolean paused;

    public TcpTransport(ChannelListener listener, Object conn) {
        this.listener = listener;
    }

    public void setUseTls(boolean value) { this.useTls = value; }
    public void setTimeout(int seconds) { this.timeout = seconds; }
    /** Bytes counted as waiting to be sent; sends are written at once, so this is only kept. */
    public void setPendingBytes(int value) { this.pendingBytes = value; }
    public String getRemoteHost() { return this.remoteHost; }
    public void setRemoteHost(String value) { this.remoteHost = value; }
    public int getRemotePort() { return this.remotePort; }
    public void setRemotePort(int value) { this.remotePort = value; }
    public void setLocalHost(String value) { this.localHost = value == null ? "" : value; }
    public void setLocalPort(int value) { this.localPort = value; }

    /**
     * When connected, this is the peer's resolved numeric address; otherwise it is the configured
     * host text as given.
     */
    public String getRemoteAddress() {
        return isConnected() ? this.socket.getInetAddress().getHostAddress() : this.remoteHost;
    }

    public boolean isConnected() {
        return this.socket != null && !this.socket.isClosed();
    }

    /** Connects to remoteHost:remotePort, or closes the connection. */
    public void setConnected(boolean connect) {
        if (!connect) {
            close();
            return;
        }
        // Connecting while already connected does nothing, so no second socket or reader thread is
        // started.
        if (isConnected()) return;
        try {
            // SSLContext.getDefault can throw GeneralSecurityException, which is reported below as
            // code 301.
            Socket s = this.useTls ? SSLContext.getDefault().getSocketFactory().createSocket() : new Socket();
            try {
                if (s instanceof SSLSocket) {
                    SSLParameters params = ((SSLSocket) s).getSSLParameters();
                    // The HTTPS identification algorithm makes the TLS handshake check the server
                    // certificate against remoteHost.
                    params.setEndpointIdentificationAlgorithm("HTTPS");
                    ((SSLSocket) s).setSSLParameters(params);
                }
                // With no local host the socket binds to the wildcard address, and a localPort of
                // 0 lets the system pick the port.
                s.bind(this.localHost.isEmpty() ? new InetSocketAddress(this.localPort) : new InetSocketAddress(this.localHost, this.localPort));
                // The timeout is in seconds, so the default of 60 gives 60000 ms. For a TLS socket
                // the handshake starts at the first read or write, so a certificate failure shows
                // up later as onFailure 304 or send error 303.
                s.connect(new InetSocketAddress(this.remoteHost, this.remotePort), this.timeout * 1000);
            } catch (IOException e) {
                // The half-opened socket is closed before rethrowing, and any close error is
                // attached as suppressed.
                try {
                    s.close();
                } catch (IOException closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
            // The socket is stored only after connect succeeds, so isConnected stays false on
            // failure.
            this.socket = s;
            // Each reader is bound to its own socket s so it can compare it with this.socket
            // later. It is a daemon thread, so it does not keep the JVM running.
            Thread reader = new Thread(() -> read(s), "TcpTransport " + this.remoteHost + ":" + this.remotePort);
            reader.setDaemon(true);
            reader.start();
        } catch (IOException | GeneralSecurityException e) {
            throw new DriverException(e, 301, "Cannot connect to " + this.remoteHost + ":" + this.remotePort + ": " + e.getMessage());
        }
    }

    public void send(byte[] data, int offset, int length) {
        if (!isConnected()) throw new DriverException(302, "Not connected.");
        try {
            this.socket.getOutputStream().write(data, offset, length);
        } catch (IOException e) {
            throw new DriverException(e, 303, "Send failed: " + e.getMessage());
        }
    }

    public void flush() {
        try {
            // Flushing a closed or never-opened transport does nothing.
            if (isConnected()) this.socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new DriverException(e, 303, "Send failed: " + e.getMessage());
        }
    }

    public void close() {
        // Clearing the field first means the reader's blocked read on s fails with this.socket !=
        // s, so no onFailure is reported for a deliberate close.
        Socket s = this.socket;
        this.socket = null;
        try {
            if (s != null) s.close();
        } catch (IOException ignore) {
        }
    }

    /** Drops the connection at once (a reset rather than an orderly close). */
    public void cancel() {
        try {
            // Lingering on with a zero timeout makes close send a TCP reset and discard unsent
            // data.
            if (isConnected()) this.socket.setSoLinger(true, 0);
        } catch (IOException ignore) {
        }
        close();
    }

    /** While receiving is paused, received data waits in the socket. */
    public synchronized void setPaused(boolean receive, boolean send) {
        // Only the receive flag is stored. notifyAll wakes a reader waiting in waitWhilePaused so
        // it can recheck the flag.
        this.paused = receive;
        notifyAll();
    }

    private synchronized void waitWhilePaused() throws InterruptedException {
        while (this.paused) wait();
    }

    private void read(Socket s) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = s.getInputStream();
            // read returns -1 at end of stream, which ends the loop. The pause check comes after a
            // block is read, so a paused reader holds at most one block.
            for (int n; (n = in.read(buffer)) > 0; ) {
                waitWhilePaused();
                // The buffer is reused for the next read, so each block is handed over as its own
                // copy of exactly n bytes.
                this.listener.onData(Arrays.copyOf(buffer, n), false);
            }
            // This is reached when the peer closes its side in an orderly way.
            this.listener.onComplete();
        } catch (IOException | InterruptedException e) {
            // Errors from a socket that has since been closed or replaced are dropped. An
            // interrupt while paused is reported like a lost connection.
            if (this.socket == s) this.listener.onFailure(304, "Connection lost: " + e.getMessage());
        }
    }
}
