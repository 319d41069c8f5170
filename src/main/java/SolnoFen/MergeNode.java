/*
 * Holds the parts of a parsed MERGE: the target, the source, the ON condition and an ordered list
 * of WHEN clauses, all set through setters after construction. getTable and getCondition return
 * the target and the ON condition, so code that reads any BaseExpression's table and condition
 * works on the MERGE's target and join condition.
 */
package SolnoFen;

/** MERGE INTO target USING source ON condition WHEN ... THEN ...: the MERGE syntax node (MergeStatement is the DELETE batch command). Clauses are MergeUpdateClause, MergeDeleteClause and MergeInsertClause. */
public class MergeNode extends BaseExpression {
    private FromSource target;
    private FromSource source;
    private Expression2 condition;
    /**
     * Starts as an empty list, so a node built without setClauses still gives a list with no
     * clauses.
     */
    private ExpressionList<Expression2> clauses = new ExpressionList<Expression2>();

    public MergeNode(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public FromSource getTable() {
        return target;
    }

    public FromSource getTarget() {
        return target;
    }

    public void setTarget(FromSource target) {
        this.target = target;
    }

    public FromSource getSource() {
        return source;
    }

    public void setSource(FromSource source) {
        this.source = source;
    }

    @Override
    public Expression2 getCondition() {
        return condition;
    }

    public void setCondition(Expression2 condition) {
        this.condition = condition;
    }

    public ExpressionList<Expression2> getClauses() {
        return clauses;
    }

    public void setClauses(ExpressionList<Expression2> clauses) {
        this.clauses = clauses;
    }
}
