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
        return !context.getConverter().toBoolean(expression.evaluate(context, row), false);
    }
}
