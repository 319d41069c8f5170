package SolnoFen;

/**
 * Receives the events of an HTTP exchange run by HttpRequestBuilder: the status, each response
 * header, and the body in blocks on stream 1.
 */
public interface HttpEventListener
{
    void onStatus(int code, String description);

    void onRecord(String prefix, int level, String message);

    void onMessage(int code, String description);

    void onCode(int code);

    void onWarning(int code, String description);

    void onHeader(String name, String value);

    void onProgress(int kbytesSent, String kbytesTotal, String transferRate);

    void onFlags(String data, boolean[] flags);

    void onBytes(byte[] data, String contentType, String contentCoding, String rawLength, boolean[] flags);

    void onEnd(String message);

    void onRequest(String baseDirectory, String httpType, String headers, String contentLength, String urlDir, boolean dynamicContent);

    void onStep(int stepLength);

    void onEvent(String name, int dataType, String data);

    void onData(int streamId, byte[] data, int offset, int length);
}
