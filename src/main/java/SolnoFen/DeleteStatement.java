package SolnoFen;

/** DELETE FROM table [WHERE condition]. */
public class DeleteStatement extends TableStatement {
    private Expression2 where;

    public DeleteStatement(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public Expression2 getCondition() {
        return where;
    }

    public void setWhere(Expression2 where) {
        this.where = where;
    }
}
