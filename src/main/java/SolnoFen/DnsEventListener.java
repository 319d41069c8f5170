package SolnoFen;

/**
 * The events of a DNS client: data from a server, errors and status.
 */
public interface DnsEventListener
{
    void fireData(String host, int port, byte[] data, String dataXML, String dataName, String dataType, boolean[] flags);
    void fireError(int errorID, String reason);
    void fireStatus(String host, int port, String status);
}
