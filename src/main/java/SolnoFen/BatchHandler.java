package SolnoFen;

/**
 * Runs statements as a batch and tells each one's result.
 */
public interface BatchHandler
{
    void execute(Statement statement) throws Exception;

    /** Adds a row of bound values to the batch of the statement. */
    void execute(Statement statement, ColumnValueList binds) throws Exception;

    void clearBatch() throws Exception;

    int[] getBatchResults() throws Exception;

    int getUpdateCount(int index);

    Exception getBatchError(int index);

    int getBatchSize();
}
