package SolnoFen;

/**
 * Rewrites the condition of an UPDATE or DELETE for a MERGE: its columns are the target's
 * (qualified with the target's alias) and each parameter compared to a column becomes that
 * column of the source (the temporary table the parameters' values were loaded into).
 */
public class TableAliasRewriter
{
    private final FromSource target;
    private final FromSource source;

    public TableAliasRewriter(FromSource target, FromSource source) {
        this.target = target;
        this.source = source;
    }

    public void apply(Statement statement) throws Exception {
        BaseExpression e = statement.getStatement();
        Expression2 condition = rewrite(e.getCondition());
        if (e instanceof UpdateStatement) ((UpdateStatement) e).setWhere(condition);
        else if (e instanceof DeleteStatement) ((DeleteStatement) e).setWhere(condition);
    }

    private Expression2 rewrite(Expression2 node) throws Exception {
        if (node instanceof ComparisonExpression) {
            ComparisonExpression c = (ComparisonExpression) node;
            return new ComparisonExpression(rewrite(c.getLeft()), c.getOperator(), rewrite(c.getRight()));
        }
        if (node instanceof ComparisonPredicate) {
            ComparisonPredicate p = (ComparisonPredicate) node;
            Expression2 right = p.getRight();
            if (p.getLeft() instanceof ColumnReference && right instanceof ColumnExpression && ((ColumnExpression) right).hasName() && !((ColumnExpression) right).hasSqlValue())
                right = new ColumnReference(this.source, ((ColumnReference) p.getLeft()).getName());
            else
                right = rewrite(right);
            return new ComparisonPredicate(rewrite(p.getLeft()), p.getOperator(), p.getQuantifier(), right, p.getEscape());
        }
        if (node instanceof ColumnReference && !(node instanceof AllColumnsExpression))
            return new ColumnReference(this.target, ((ColumnReference) node).getName());
        return node;
    }
}
