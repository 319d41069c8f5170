package SolnoFen;

/**
 * A node of a parsed statement that can be copied.
 */
public interface SqlNode extends Cloneable
{
    Object clone();
}
