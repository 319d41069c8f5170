package SolnoFen;

/**
 * A statement a connection has prepared to run.
 */
public interface StatementHandle
{
    QueryRequest getRequest();
}
