package SolnoFen;

/**
 * A RowBatch on its way to a reader, with the key of the request it answers.
 */
public class RowBatchHolder
{
    public final Object key;
    public final RowBatch batch;

    public RowBatchHolder(Object key, RowBatch batch) {
        this.key = key;
        this.batch = batch;
    }
}
