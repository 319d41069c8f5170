package SolnoFen;

/** Two conditions joined by AND or OR. */
public class ComparisonExpression extends BooleanExpression {
    private final Expression2 left;
    private final LogicalOperator operator;
    private final Expression2 right;

    public ComparisonExpression(Expression2 left, LogicalOperator operator, Expression2 right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression2 getLeft() {
        return left;
    }

    public Expression2 getRight() {
        return right;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    /** AND or OR of the two sides, as BooleanLogicExpression computes it. */
    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        return new BooleanLogicExpression(getLeft(), getOperator(), getRight()).evaluate(context, row);
    }
}
