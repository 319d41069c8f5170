package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements of a batch, each with its row of values, run in order when the results are
 * asked for: each row's update count, or the error the row failed with.
 */
public class BatchExecutor
{
    private final Connection2 connection;
    private final List<Statement> statements = new ArrayList<Statement>();
    private final List<ColumnValueList> rows = new ArrayList<ColumnValueList>();
    private int[] counts = new int[0];
    private Exception[] errors = new Exception[0];

    public BatchExecutor(Connection2 connection) {
        this.connection = connection;
    }

    public void execute(Statement statement) throws CoreException {
        execute(statement, null);
    }

    public void execute(Statement statement, ColumnValueList values) throws CoreException {
        this.statements.add(statement);
        this.rows.add(values);
    }

    /** Runs the rows not run yet; a failed row counts -3 (EXECUTE_FAILED) and keeps its error. */
    public int[] getBatchResults() throws Exception {
        int size = this.statements.size();
        int done = this.counts.length;
        this.counts = java.util.Arrays.copyOf(this.counts, size);
        this.errors = java.util.Arrays.copyOf(this.errors, size);
        for (int i = done; i < size; i++) {
            try {
                ResultSource result = new StatementExecutor(this.connection, new QueryRequest(this.statements.get(i), 0)).execute(this.rows.get(i), 0);
                this.counts[i] = result.getRowCount();
                result.closeReader();
            } catch (InterruptedQueryException e) {
                this.counts = java.util.Arrays.copyOf(this.counts, i);
                this.errors = java.util.Arrays.copyOf(this.errors, i);
                throw e;
            } catch (Exception e) {
                this.counts[i] = -3;
                this.errors[i] = e;
            }
        }
        return this.counts.clone();
    }

    public int getUpdateCount(int index) {
        return index < this.counts.length ? this.counts[index] : 0;
    }

    public Exception getBatchError(int index) {
        return index < this.errors.length ? this.errors[index] : null;
    }

    public int getBatchSize() {
        return this.statements.size();
    }

    public void release() {
        this.statements.clear();
        this.rows.clear();
        this.counts = new int[0];
        this.errors = new Exception[0];
    }
}
