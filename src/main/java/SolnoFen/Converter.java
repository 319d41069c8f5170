package SolnoFen;

/**
 * Converts a value read from a result to the type a column is reported as.
 */
public interface Converter
{
    Object convert(Object value, ReadOptions options) throws Exception;
}
