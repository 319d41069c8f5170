package SolnoFen;

/** One row of a replicate table: its values in the order of the table's columns, the table and the statement it is for. */
public class ReplicateRecord {
    public Object[] values;
    private final ColumnInfo[] columns;
    private ReplicateTable table;
    private Statement statement;

    public ReplicateRecord(ColumnInfo[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public void setTable(ReplicateTable table) { this.table = table; }

    public void setStatement(Statement statement) { this.statement = statement; }

    /** The record stands for the statement it was found for: its SQL text. */
    public Object getId() { return this.statement == null ? null : this.statement.getSql(); }
}
