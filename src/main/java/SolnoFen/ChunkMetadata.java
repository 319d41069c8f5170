package SolnoFen;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * What the downloads of a result's chunks share: the request headers the service named for them
 * (x-amz-* or x-ms-*), the position of each column in a row and the converters of its date and
 * time columns.
 */
public class ChunkMetadata
{
    private final Hashtable<String, String> headers = new Hashtable<String, String>();
    private HashMap columnIndexes;
    private Hashtable<Integer, ColumnConverter> converters;

    public void setProperty(String name, String value) { this.headers.put(name, value); }
    public String getValue(String name) { return this.headers.get(name); }
    public String[] getKeys() { return this.headers.keySet().toArray(new String[0]); }

    public void setColumnIndexes(HashMap indexes) { this.columnIndexes = indexes; }
    public HashMap getColumnIndexes() { return this.columnIndexes; }

    /** The converters of the date and time columns by position; downloads look them up so, not by name. */
    public void setConverters(Hashtable<Integer, ColumnConverter> byIndex, Hashtable<String, ColumnConverter> byName) {
        this.converters = byIndex;
    }
    public Hashtable<Integer, ColumnConverter> getConverters() { return this.converters; }
}
