/*
 * Holds a parsed DELETE: the target table from TableStatement, an optional USING source and the
 * WHERE condition. Dialect writes it as DELETE FROM table, adds USING only when the source is set
 * and adds WHERE only when the condition is set.
 */
package SolnoFen;

/** DELETE FROM table [USING source] [WHERE condition]. */
public class DeleteStatement extends TableStatement {
    private Expression2 where;
    private FromSource source;
    /**
     * Starts as an empty list, so getColumns gives null only after setColumns(null).
     */
    private ExpressionList<Expression2> columns = new ExpressionList<Expression2>();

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

    /** The table the condition matches the rows against, or null. */
    public FromSource getSource() {
        return source;
    }

    public void setSource(FromSource source) {
        this.source = source;
    }

    @Override
    public ExpressionList<Expression2> getColumns() {
        return columns;
    }

    public void setColumns(ExpressionList<Expression2> columns) {
        this.columns = columns;
    }
}
