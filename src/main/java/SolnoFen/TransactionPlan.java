package SolnoFen;

/**
 * How one statement is to run: the request, whether it runs in a batch, and the session's
 * properties.
 */
public class TransactionPlan
{
    public final QueryRequest request;
    public final boolean batch;
    public final Connection properties;

    public TransactionPlan(QueryRequest request, boolean batch, Connection properties) {
        this.request = request;
        this.batch = batch;
        this.properties = properties;
    }
}
