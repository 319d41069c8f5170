package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a statement's query blocks, the nested ones first, and hands each block that has an IN
 * subquery able to become a join (see candidates) to the next visitor. What the next visitor
 * throws for a block is recorded in errors and the walk goes on.
 */
class SubqueryVisitor implements ExpressionVisitor {
    private final ExpressionVisitor next;
    protected final List<Exception> errors;

    protected SubqueryVisitor() {
        this(null, new ArrayList<Exception>());
    }

    public SubqueryVisitor(ExpressionVisitor next, List<Exception> errors) {
        this.next = next;
        this.errors = errors;
    }

    @Override
    public void visit(Object node) throws Exception {
        if (!(node instanceof Expression2))
            return;
        for (Expression2 child : ExpressionWalker.children((Expression2) node))
            visit(child);
        if (node instanceof QueryBlock && !candidates((QueryBlock) node).isEmpty())
            found((QueryBlock) node);
    }

    protected void found(QueryBlock block) {
        try {
            next.visit(block);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    /**
     * The conditions x [NOT] IN (SELECT item ...) ANDed at the top of the block's WHERE, whose
     * subquery selects one item (not *), when the block's FROM has no comma list and the block
     * selects no unqualified * (it would take in the joined subquery's column).
     */
    static List<InExpression> candidates(QueryBlock q) {
        List<InExpression> found = new ArrayList<InExpression>();
        if (q.getFrom() == null)
            return found;
        for (Expression2 item : q.getSelectList())
            if (item instanceof AllColumnsExpression && ((AllColumnsExpression) item).getQualifier() == null)
                return found;
        for (FromSource s = q.getFrom(); s.hasJoin(); s = s.getJoinTable())
            if (",".equals(s.getJoinType()))
                return found;
        List<Expression2> conditions = new ArrayList<Expression2>();
        conditions.add(q.getWhere());
        while (!conditions.isEmpty()) {
            Expression2 c = conditions.remove(0);
            if (c instanceof ComparisonExpression && ((ComparisonExpression) c).getOperator() == LogicalOperator.And) {
                conditions.add(((ComparisonExpression) c).getLeft());
                conditions.add(((ComparisonExpression) c).getRight());
            } else if (c instanceof InExpression && ((InExpression) c).getQuery() != null) {
                ExpressionList<Expression2> items = ((InExpression) c).getQuery().getSelectList();
                if (items.size() == 1 && !(items.get(0) instanceof AllColumnsExpression))
                    found.add((InExpression) c);
            }
        }
        return found;
    }
}
