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
}
