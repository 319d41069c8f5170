package SolnoFen;

/**
 * Told of the rows a ResultSource reads.
 */
public interface RowListener
{
}
