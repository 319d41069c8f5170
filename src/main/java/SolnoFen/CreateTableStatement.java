package SolnoFen;

/** CREATE TABLE table (column definitions[, PRIMARY KEY (...)]). */
public class CreateTableStatement extends TableStatement {
    private ExpressionList<ColumnRule> columns = new ExpressionList<ColumnRule>();
    private String tableType;

    public CreateTableStatement(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public ExpressionList<ColumnRule> getColumns() {
        return columns;
    }

    public void setColumns(ExpressionList<ColumnRule> columns) {
        this.columns = columns;
    }

    /** The kind written between CREATE and TABLE, such as LOCAL TEMPORARY; null for none. */
    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }
}
