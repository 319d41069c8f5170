package SolnoFen;

/**
 * The connection's properties as operations read and persist them, and its log.
 */
public interface Connection
{
    String getProperty(String name);

    void setProperty(String name, String value);

    Log getLog();
}
