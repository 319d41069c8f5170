package SolnoFen;

import java.util.Arrays;
import java.util.List;

/**
 * Runs expression transforms over a query: each function call gets its arguments rewritten first,
 * then the first transform that can rewrite the call. It goes through the select list, the join
 * conditions, WHERE, GROUP BY, HAVING and ORDER BY of the query and of the subqueries in it.
 */
class TransformRewriter extends ExpressionRewriter {
    private final List<ExpressionTransform> transforms;

    public TransformRewriter(ExpressionTransform... transforms) {
        this.transforms = Arrays.asList(transforms);
    }

    /** The rewrites a query gets before it goes to the server: IIF, IF and NULLIF to CASE, LOG10 to LOG(10, x). */
    public static TransformRewriter forPushdown() {
        return new TransformRewriter(new IifRewriter(), new IfToCaseConverter(), new NullIfRewriter(), new Log10FunctionHandler());
    }

    /** Rewrites a SELECT in place; other statements are left as they are. */
    public BaseExpression rewrite(BaseExpression statement) throws Exception {
        if (statement instanceof QueryBlock)
            rewriteBlock((QueryBlock) statement);
        return statement;
    }

    private void rewriteBlock(QueryBlock q) throws Exception {
        for (int i = 0; i < q.selectList.size(); i++)
            q.selectList.set(i, part(q.selectList.get(i)));
        for (FromSource s = q.getFrom(); s != null; s = s.getJoinTable()) {
            if (s.isNested())
                rewriteBlock(s.getSubquery());
            if (s.getJoinCondition() != null)
                s.setJoin(s.getJoinType(), s.getJoinTable(), part(s.getJoinCondition()));
        }
        q.where = part(q.where);
        for (int i = 0; i < q.groupBy.size(); i++)
            q.groupBy.set(i, part(q.groupBy.get(i)));
        q.having = part(q.having);
        for (int i = 0; i < q.orderBy.size(); i++)
            q.orderBy.set(i, part(q.orderBy.get(i)));
    }

    private Expression2 part(Expression2 e) throws Exception {
        mode = Mode.NONE;
        rewriteAndCheck(e);
        return getResult();
    }

    @Override
    protected Expression rewriteFunction(FunctionCall call) throws Exception {
        Expression result = super.rewriteFunction(call);
        for (ExpressionTransform t : transforms)
            if (t.canRewrite(result))
                return (Expression) t.rewrite(result);
        return result;
    }

    /** Also goes into parentheses, subqueries, value items, IS NULL, IN and ORDER BY items. */
    @Override
    protected Expression2 rewriteExpression(Expression2 e) throws Exception {
        if (e instanceof QueryBlock) {
            rewriteBlock((QueryBlock) e);
        } else if (e instanceof ExpressionWrapper) {
            Expression2 inner = rewriteExpression(((ExpressionWrapper) e).getExpression());
            return inner == ((ExpressionWrapper) e).getExpression() ? e : new ExpressionWrapper(inner);
        } else if (e instanceof ColumnExpr) {
            Expression2 value = rewriteExpression(((ColumnExpr) e).getSource());
            return value == ((ColumnExpr) e).getSource() ? e : new ColumnExpr(((ColumnExpr) e).getName(), value);
        } else if (e instanceof IsNullExpression) {
            Expression2 operand = rewriteExpression(((IsNullExpression) e).getOperand());
            return operand == ((IsNullExpression) e).getOperand() ? e : new IsNullExpression(operand, ((IsNullExpression) e).isNot());
        } else if (e instanceof SortExpression) {
            Expression2 operand = rewriteExpression(((SortExpression) e).getOperand());
            return operand == ((SortExpression) e).getOperand() ? e : new SortExpression(operand, ((SortExpression) e).isDescending());
        } else if (e instanceof InExpression) {
            InExpression in = (InExpression) e;
            if (in.getQuery() != null)
                rewriteBlock(in.getQuery());
            Expression2 operand = rewriteExpression(in.getOperand());
            ExpressionList<Expression2> values = in.getValues();
            ExpressionList<Expression2> rewritten = values;
            if (values != null) {
                for (int i = 0; i < values.size(); i++) {
                    Expression2 v = rewriteExpression(values.get(i));
                    if (v != values.get(i)) {
                        if (rewritten == values) {
                            rewritten = new ExpressionList<>();
                            rewritten.addAll(values);
                        }
                        rewritten.set(i, v);
                    }
                }
            }
            return operand == in.getOperand() && rewritten == values ? e : new InExpression(operand, rewritten, in.getQuery(), in.isNot());
        }
        return super.rewriteExpression(e);
    }
}
