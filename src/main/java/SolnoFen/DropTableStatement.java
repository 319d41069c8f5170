package SolnoFen;

/** DROP TABLE [IF EXISTS] table. */
public class DropTableStatement extends BaseExpression {
    private FromSource table;
    private boolean ifExists;

    public DropTableStatement(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public FromSource getTable() {
        return table;
    }

    public void setTable(FromSource table) {
        this.table = table;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public void setIfExists(boolean ifExists) {
        this.ifExists = ifExists;
    }
}
