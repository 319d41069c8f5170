package SolnoFen;

/**
 * The events of an HTTP transfer (HttpTransfer): connection, status, headers, the body in blocks,
 * errors and redirects.
 */
public interface HttpEventSink
{
    void securityStatus(String message);
    void serverCertificate(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
    void connected(int statusCode, String description);
    void connectionStatus(String connectionEvent, int statusCode, String description);
    void disconnected(int statusCode, String description);
    void transferStarted(int direction);
    void error(int errorCode, String description);
    void header(String field, String value);
    void log(int logLevel, String message, String logType);
    void redirect(String location, boolean[] accept);
    void cookie(String name, String value, String expires, String domain, String path, boolean secure);
    void transferEnded(int direction);
    void status(String httpVersion, int statusCode, String description);
    /** A block of the body: direction, its position in the body, its length and its bytes. */
    void transfer(int direction, long position, int length, byte[] data);
}
