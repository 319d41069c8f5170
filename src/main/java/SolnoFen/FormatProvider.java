package SolnoFen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host program's format registry (the program that loads this plug-in is not
 * rebuilt): the host hands a format its connection, has it register the formats it offers under
 * their names with the features the host's engine may use, and asks which one the connection
 * takes (null for none).
 */
public abstract class FormatProvider
{
    private final Map<String, FeatureSet> formats = new LinkedHashMap<String, FeatureSet>();
    private Object connection;

    public abstract void register();

    protected abstract String getFormatName();

    protected void addFormat(String name, FeatureSet features) { this.formats.put(name, features); }

    public Object getConnection() { return this.connection; }

    public void setConnection(Object connection) { this.connection = connection; }
}
