package SolnoFen;

/**
 * The precision, scale and size a column of a type gets.
 */
public class ColumnTypeInfo
{
    public int precision;
    public int scale;
    public int size;
}
