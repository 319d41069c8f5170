package SolnoFen;

/** ALTER TABLE table action; the action (ADD, ALTER or DROP COLUMN) is parsed and written by the dialect. */
public class AlterTableStatement extends BaseExpression {
    private FromSource table;
    private Statement2 action;

    public AlterTableStatement(BaseDialect dialect) {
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

    public Statement2 getAction() {
        return action;
    }

    public void setAction(Statement2 action) {
        this.action = action;
    }
}
