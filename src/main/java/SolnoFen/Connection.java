package SolnoFen;

/**
 * A connection as the functions see it: where it logs.
 */
public interface Connection
{
    Log getLog();
}
