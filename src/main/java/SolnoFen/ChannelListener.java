package SolnoFen;

/**
 * The events a transport (TcpTransport, DohTransport) raises to its owner.
 */
public interface ChannelListener
{
    void onError(int errorID, String reason);
    void onStatus(String type, int value, String argument);
    void onComplete();
    void onWarningLog(int code, String message);
    /** Bytes received; expedited marks out-of-band data. */
    void onData(byte[] data, boolean expedited);
    void onFailure(int errorID, String reason);
    void onQueryStatus(String status);
    void onResultData(byte[] data, String dataXML, String dataName, String dataType, boolean[] flags);
}
