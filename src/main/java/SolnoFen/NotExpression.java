/*
 * Negates a condition by evaluating it against the row and inverting the value after the context's
 * converter turns it into a boolean.
 */
package SolnoFen;

/** NOT condition. */
public class NotExpression extends BooleanExpression {
    private final Expression2 expression;

    public NotExpression(Expression2 expression) {
        this.expression = expression;
    }

    public Expression2 getExpression() {
        return expression;
    }

    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        Object value = expression.evaluate(context, row);
        // An unknown operand stays unknown, so NOT NULL gives NULL and not true.
        if (value == null) {
            return null;
        }
        return !context.getConverter().toBoolean(value, false);
    }
}
