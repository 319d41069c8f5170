package SolnoFen;

/**
 * left op right. A quantifier (ANY, ALL, SOME) puts a subquery on the right; an escape goes with
 * LIKE.
 */
public class ComparisonPredicate extends BooleanExpression {
    private Expression2 left;
    private final ComparisonOperator operator;
    private final String quantifier;
    private Expression2 right;
    private final Expression2 escape;

    public ComparisonPredicate(Expression2 left, ComparisonOperator operator, Expression2 right) {
        this(left, operator, null, right, null);
    }

    public ComparisonPredicate(Expression2 left, ComparisonOperator operator, String quantifier, Expression2 right) {
        this(left, operator, quantifier, right, null);
    }

    public ComparisonPredicate(Expression2 left, ComparisonOperator operator, String quantifier, Expression2 right, Expression2 escape) {
        this.left = left;
        this.operator = operator;
        this.quantifier = quantifier;
        this.right = right;
        this.escape = escape;
    }

    public Expression2 getLeft() {
        return left;
    }

    public Expression2 getRight() {
        return right;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public String getQuantifier() {
        return quantifier;
    }

    public Expression2 getEscape() {
        return escape;
    }
}
