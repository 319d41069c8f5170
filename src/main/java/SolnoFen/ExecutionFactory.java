package SolnoFen;

/**
 * Plans how a statement runs in a session: alone, or as part of a batch.
 */
public class ExecutionFactory
{
    private Connection properties;

    public void setProperties(Connection properties) {
        this.properties = properties;
    }

    public TransactionPlan createPlan(QueryRequest request) {
        return new TransactionPlan(request, false, this.properties);
    }

    public TransactionPlan createBatchPlan(QueryRequest request) {
        return new TransactionPlan(request, true, this.properties);
    }
}
