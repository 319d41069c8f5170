package SolnoFen;

/**
 * What a ResultFactory makes for a table. Nothing in the program makes or reads one.
 */
public interface SqlResult
{
}
