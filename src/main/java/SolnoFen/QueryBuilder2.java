package SolnoFen;

/**
 * Readies the copy of a native SELECT for writing back in the service's SQL. The copy is written
 * as it was parsed: no rewrite step is registered on this path yet.
 */
public class QueryBuilder2
{
    public void apply(Statement statement) {
    }
}
