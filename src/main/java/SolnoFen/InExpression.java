package SolnoFen;

/** operand [NOT] IN (values) or operand [NOT] IN (subquery). */
public class InExpression extends BooleanExpression {
    private final Expression2 operand;
    private final ExpressionList<Expression2> values;
    private final QueryBlock query;
    private final boolean not;

    public InExpression(Expression2 operand, ExpressionList<Expression2> values, QueryBlock query, boolean not) {
        this.operand = operand;
        this.values = values;
        this.query = query;
        this.not = not;
    }

    public Expression2 getOperand() {
        return operand;
    }

    public ExpressionList<Expression2> getValues() {
        return values;
    }

    /** The subquery, or null for a list of values. */
    public QueryBlock getQuery() {
        return query;
    }

    public boolean isNot() {
        return not;
    }

    /** Whether a value of the list equals the operand's; NOT IN is false as well when a side is null. */
    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        if (values == null)
            return super.evaluate(context, row);
        Object v = operand.evaluate(context, row);
        boolean unknown = v == null;
        for (Expression2 value : values) {
            Object o = value.evaluate(context, row);
            if (v != null && o != null && new ValueComparator().compare(v, o) == 0)
                return !not;
            unknown |= o == null;
        }
        return not && !unknown;
    }
}
