package SolnoFen;

/** CREATE TABLE table (column definitions[, PRIMARY KEY (...)][, FOREIGN KEY (...) REFERENCES ...]). */
public class CreateTableStatement extends TableStatement {
    private ExpressionList<ColumnRule> columns = new ExpressionList<ColumnRule>();
    private final java.util.List<ForeignKeyInfo> foreignKeys = new java.util.ArrayList<ForeignKeyInfo>();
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

    /** The foreign keys, one ForeignKeyInfo a column; a key's first column has keySequence 1. */
    public java.util.List<ForeignKeyInfo> getForeignKeys() {
        return foreignKeys;
    }

    /** The kind written between CREATE and TABLE, such as LOCAL TEMPORARY; null for none. */
    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }
}
