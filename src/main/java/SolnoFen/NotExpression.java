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
}
