package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the IN subqueries of a query block (SubqueryVisitor.candidates) whose names all resolve
 * inside themselves in the scope (uncorrelated) into joins. x IN (SELECT y ...) becomes INNER
 * JOIN (SELECT DISTINCT y AS SQn_VALUE ...) AS SQn ON x = SQn.SQn_VALUE (a semi join) and the
 * condition is dropped; x NOT IN (...) becomes LEFT OUTER JOIN ... ON x = SQn.SQn_VALUE with
 * SQn.SQn_VALUE IS NULL in place of the condition (an anti join) only when x and y are columns
 * the scope knows NOT NULL, of tables on no NULL side of an outer join: a NULL on either side
 * makes NOT IN give other rows, so it stays.
 */
class ScopeVisitor implements ExpressionVisitor {
    private final NameScope scope;
    private final RuleContext context;

    /** A subquery that stays is no error, so errors (the rule's) takes nothing from here. */
    public ScopeVisitor(NameScope scope, RuleContext context, List<Exception> errors) {
        this.scope = scope;
        this.context = context;
    }

    @Override
    public void visit(Object node) throws Exception {
        QueryBlock q = (QueryBlock) node;
        // Binds the operands to their sources; what does not resolve is not known NOT NULL.
        new ExpressionWalker(null, scope, new ArrayList<Exception>()).walk(q);
        for (InExpression in : SubqueryVisitor.candidates(q)) {
            List<Exception> unresolved = new ArrayList<Exception>();
            new ExpressionWalker(null, scope, unresolved).walk(in.getQuery());
            if (unresolved.isEmpty() && (!in.isNot() || notNull(in.getOperand(), q) && notNull(in.getQuery().getSelectList().get(0), in.getQuery())))
                join(q, in);
        }
    }

    /**
     * True for a column bound to a table of the block's FROM whose column the scope knows NOT NULL,
     * the table not on the NULL side of an outer join there.
     */
    private boolean notNull(Expression2 e, QueryBlock block) {
        FromSource s = e instanceof ColumnReference ? ((ColumnReference) e).getFrom() : null;
        return s != null && !s.isNested() && !s.isTableFunction() && scope.isNotNull(s.getTableName(), ((ColumnReference) e).getName()) && !nullSide(block.getFrom(), s);
    }

    /** True when s is not in the FROM list from first, or a LEFT or FULL join joins it, or a RIGHT or FULL one joins to it. */
    private static boolean nullSide(FromSource first, FromSource s) {
        boolean found = false;
        for (FromSource f = first; f != null; f = f.getJoinTable()) {
            found |= f == s;
            String type = f.hasJoin() ? f.getJoinType() : "";
            if (found ? type.startsWith("RIGHT") || type.startsWith("FULL") : f.getJoinTable() == s && (type.startsWith("LEFT") || type.startsWith("FULL")))
                return true;
        }
        return !found;
    }

    private void join(QueryBlock q, InExpression in) {
        QueryBlock sub = in.getQuery();
        String alias = context.newAlias();
        // Named apart from the outer sources' columns, which the query may name unqualified.
        Expression item = (Expression) sub.getSelectList().get(0);
        item.setAlias(alias + "_VALUE");
        ColumnReference value = new ColumnReference(alias, item.getLabel());
        sub.distinct = true;
        FromSource last = q.getFrom();
        while (last.hasJoin())
            last = last.getJoinTable();
        last.setJoin(in.isNot() ? "LEFT OUTER" : "INNER", new FromSource(sub, alias),
                new ComparisonPredicate(in.getOperand(), ComparisonOperator.EQUAL, value));
        q.where = replace(q.where, in, in.isNot() ? new IsNullExpression(value, false) : null);
    }

    /** condition with the ANDed part old replaced by by (dropped when by is null). */
    private static Expression2 replace(Expression2 condition, Expression2 old, Expression2 by) {
        if (condition == old)
            return by;
        if (!(condition instanceof ComparisonExpression) || ((ComparisonExpression) condition).getOperator() != LogicalOperator.And)
            return condition;
        ComparisonExpression and = (ComparisonExpression) condition;
        Expression2 left = replace(and.getLeft(), old, by);
        Expression2 right = replace(and.getRight(), old, by);
        if (left == null || right == null)
            return left == null ? right : left;
        return left == and.getLeft() && right == and.getRight() ? and : new ComparisonExpression(left, LogicalOperator.And, right);
    }
}
