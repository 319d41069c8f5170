package SolnoFen;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The settings of a DNS client and the replies its sender hands back. Transport mode 1 is TCP,
 * 2 is TLS and 3 is HTTPS (DNS over HTTPS); query format 0 POSTs the DNS message, 1 GETs it as a
 * dns= parameter and 2 GETs a JSON answer for queryName and queryType.
 */
public class DnsResolver
{
    private int transportMode = 1;
    private int timeout = 60;
    private String serverHost = "";
    private int serverPort = 53;
    private String localHost = "";
    private int localPort;
    private int queryFormat;
    private String serverUrl = "";
    private String queryName = "";
    private String queryType = "A";
    private final LinkedBlockingQueue<byte[]> responses = new LinkedBlockingQueue<byte[]>();

    public int getTransportMode() { return this.transportMode; }
    public void setTransportMode(int value) { this.transportMode = value; }
    /** In seconds. */
    public int getTimeout() { return this.timeout; }
    public void setTimeout(int value) { this.timeout = value; }
    public String getServerHost() { return this.serverHost; }
    public void setServerHost(String value) { this.serverHost = value; }
    public int getServerPort() { return this.serverPort; }
    public void setServerPort(int value) { this.serverPort = value; }
    public String getLocalHost() { return this.localHost; }
    public void setLocalHost(String value) { this.localHost = value; }
    public int getLocalPort() { return this.localPort; }
    public void setLocalPort(int value) { this.localPort = value; }
    public int getQueryFormat() { return this.queryFormat; }
    public void setQueryFormat(int value) { this.queryFormat = value; }
    public String getServerUrl() { return this.serverUrl; }
    public void setServerUrl(String value) { this.serverUrl = value; }
    public String getQueryName() { return this.queryName; }
    public void setQueryName(String value) { this.queryName = value; }
    public String getQueryType() { return this.queryType; }
    public void setQueryType(String value) { this.queryType = value; }

    /** One whole reply (a DNS message, or JSON for query format 2) from host:port. */
    public void processResponse(byte[] response, String host, int port) {
        this.responses.add(response);
    }

    /** The next reply, waiting up to the timeout for it; null when none came. */
    public byte[] nextResponse() throws InterruptedException {
        return this.responses.poll(this.timeout, TimeUnit.SECONDS);
    }
}
