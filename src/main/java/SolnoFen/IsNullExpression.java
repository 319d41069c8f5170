/*
 * Tests whether the operand evaluates to null, with NOT turning the answer around, and gives the
 * operand back as a subquery when it is one.
 */
package SolnoFen;

/** operand IS [NOT] NULL. */
public class IsNullExpression extends BooleanExpression {
    private final Expression2 operand;
    private final boolean not;

    public IsNullExpression(Expression2 operand, boolean not) {
        this.operand = operand;
        this.not = not;
    }

    public Expression2 getOperand() {
        return operand;
    }

    public boolean isNot() {
        return not;
    }

    /** The operand when it is a subquery, else null. */
    public QueryBlock getExpression() {
        return operand instanceof QueryBlock ? (QueryBlock) operand : null;
    }

    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        // The != acts as exclusive or: a null value with not false gives true, and a non-null
        // value with not true also gives true.
        return (operand.evaluate(context, row) == null) != not;
    }
}
