package SolnoFen;

/**
 * Plans how statements run in the session, and holds the session's properties.
 */
public interface SessionHandler
{
    TransactionPlan createPlan(QueryRequest request) throws Exception;

    TransactionPlan createBatchPlan(QueryRequest request) throws Exception;

    Connection getProperties();

    void setProperties(Connection connection);
}
