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
    private StageInfo stage;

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
        if (runBound(done, size)) return this.counts.clone();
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

    /**
     * Rows of one INSERT, UPDATE or DELETE with values go together through BindBatchUploader:
     * array binds, or past the binding threshold a staged CSV load (and a MERGE for UPDATE and
     * DELETE). Each row counts 1 when the rows affected are as many as the rows, else -2
     * (SUCCESS_NO_INFO). False when they cannot (UPDATE/DELETE without mergeupdate/mergedelete)
     * or when the bound run failed (the service runs each statement, and a COPY, whole or not at
     * all): the rows then run one by one, so a bad row gets its own error.
     */
    private boolean runBound(int done, int size) throws Exception {
        Statement statement = done < size ? this.statements.get(done) : null;
        if (size - done < 2 || statement == null || statement.getParameters().isEmpty()) return false;
        StatementType type = statement.getType();
        if (type != StatementType.INSERT && type != StatementType.UPDATE && type != StatementType.DELETE) return false;
        for (int i = done; i < size; i++)
            if (this.statements.get(i) != statement || this.rows.get(i) == null) return false;
        if (type == StatementType.INSERT && !this.connection.getBooleanProperty("enablearrow", true)) {
            int total;
            try {
                total = new EngineConnection(this.connection).insertRows(statement, this.rows.subList(done, size));
            } catch (Exception e) {
                if (StringUtils.isCausedBy(e, InterruptedQueryException.class)) throw e;
                return false;
            }
            if (total < 0) return false;
            java.util.Arrays.fill(this.counts, done, size, total == size - done ? 1 : -2);
            return true;
        }
        BindBatchUploader uploader;
        try {
            uploader = new BindBatchUploader(size - done, statement, this, this.connection);
        } catch (CoreException e) {
            return false;
        }
        int total;
        try {
            for (int i = done; i < size; i++) uploader.addBatch(this.rows.get(i));
            uploader.setRowCount(size - done);
            total = uploader.execute();
        } catch (Exception e) {
            if (StringUtils.isCausedBy(e, InterruptedQueryException.class)) throw e;
            return false;
        }
        if (uploader.getLastError() != null) return false;
        java.util.Arrays.fill(this.counts, done, size, total == size - done ? 1 : -2);
        return true;
    }

    /** The stage the batch uploads through (BindBatchUploader resolves it once and keeps it here). */
    public StageInfo getStage() {
        return this.stage;
    }

    public void setStage(StageInfo stage) {
        this.stage = stage;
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
