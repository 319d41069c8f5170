package SolnoFen;

/** ALTER TABLE table action; the action (ADD, ALTER or DROP COLUMN) is parsed and written by the dialect. */
public class AlterTableStatement extends TableStatement {
    private Statement2 action;

    public AlterTableStatement(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    public Statement2 getAction() {
        return action;
    }

    public void setAction(Statement2 action) {
        this.action = action;
    }
}
