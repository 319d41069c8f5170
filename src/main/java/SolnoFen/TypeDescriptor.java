package SolnoFen;

/**
 * The size, precision and scale a SQL type resolves to.
 */
public class TypeDescriptor
{
    public int columnSize;
    public int numericPrecision;
    public int numericScale;
}
