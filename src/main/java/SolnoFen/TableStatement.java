package SolnoFen;

/**
 * A statement on one table: CREATE, ALTER and DROP TABLE, INSERT, UPDATE and DELETE.
 */
public abstract class TableStatement extends BaseExpression {
    private FromSource table;

    public TableStatement(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public FromSource getTable() {
        return table;
    }

    public void setTable(FromSource table) {
        this.table = table;
    }
}
