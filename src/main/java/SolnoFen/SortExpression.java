/*
 * Pairs an ORDER BY expression with its direction; evaluating it gives only the operand's value,
 * leaving the ordering itself to whoever reads isDescending.
 */
package SolnoFen;

/** An ORDER BY item: the expression and its direction. */
public class SortExpression extends Expression2
{
    private final Expression2 operand;
    private final boolean descending;

    public SortExpression(Expression2 operand, boolean descending) {
        this.operand = operand;
        this.descending = descending;
    }

    public Expression2 getOperand() {
        return operand;
    }

    public boolean isDescending() {
        return descending;
    }

    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        // The direction plays no part here: a descending item evaluates to the same value as an
        // ascending one.
        return operand.evaluate(context, row);
    }
}
