package SolnoFen;

/**
 * The server side that the connections it accepted report to, each event tagged with the
 * connection's id.
 */
public interface ServerHandler
{
    void notice(Object connectionId, int type, String message);
    void unregister(String connectionId);
    void dispatchBytes(Object connectionId, byte[] message, boolean flag);
    void warn(Object connectionId, int warnId, String message);
    void error(Object connectionId, int errorId, String message);
    void dispatchRecord(String connectionId, byte[] data, String param, String param2, String param3, boolean[] isSet);
    void cancel(String connectionId, String param);
    void dispatchDescribe(String connectionId, String param, String param2, int[] param3, String[] param4, String[] param5, String[] param6);
}
