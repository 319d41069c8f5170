package SolnoFen;

/**
 * The type of a value the program computes.
 */
public enum DataType
{
    BOOLEAN
}
