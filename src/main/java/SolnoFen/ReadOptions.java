package SolnoFen;

/**
 * How the rows of a result are read: VARCHAR columns longer than varcharLimit are reported as
 * unbounded (a limit of zero or less reports them as they are).
 */
public class ReadOptions
{
    public int varcharLimit;
}
