package SolnoFen;

/**
 * The type figures the service put on an Arrow column.
 */
public class TypeInfo
{
    public int byteLength;
    public int scale;
    public int charLength;
    public String logicalType;
    public int precision;
}
