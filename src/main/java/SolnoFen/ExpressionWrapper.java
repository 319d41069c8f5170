package SolnoFen;

/** A value read as a whole: an expression in parentheses, or a server variable such as @@IDENTITY. */
public class ExpressionWrapper extends Expression2 {
    private final Expression2 expression;

    public ExpressionWrapper(Expression2 expression) {
        this.expression = expression;
    }

    public Expression2 getExpression() {
        return expression;
    }

    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        return expression.evaluate(context, row);
    }
}
