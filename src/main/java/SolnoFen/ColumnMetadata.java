package SolnoFen;

/**
 * A result column as the service describes it in "rowtype".
 */
public class ColumnMetadata
{
    public String name;
    public String database;
    public String schema;
    public String table;
    public String type;
    public int byteLength;
    public String scale;
    public int length;
    public boolean nullable = true;
    public String precision;
}
