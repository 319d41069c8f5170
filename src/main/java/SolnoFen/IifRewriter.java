/*
 * Turns a three-argument IIF call, matched by name ignoring case, into a CASE call whose operands
 * are null followed by the condition, the then value and the else value, keeping the label when
 * present. rewrite assumes canRewrite has already confirmed the FunctionCall type and the three
 * arguments.
 */
package SolnoFen;

final class IifRewriter implements ExpressionTransform
{
    private static final String IIF_NAME = "IIF";

    @Override
    public Expression2 rewrite(Expression expr) throws Exception
    {
        if (!StringUtils.equalsIgnoreCase(IIF_NAME, expr.getName()))
            return expr;

        FunctionCall iifFunc = (FunctionCall) expr;
        ExpressionList operands = new ExpressionList();
        // The leading null fills CASE's first operand slot, so the three IIF arguments follow it
        // in their original order.
        operands.add(null);
        operands.add(iifFunc.getArguments().get(0));
        operands.add(iifFunc.getArguments().get(1));
        operands.add(iifFunc.getArguments().get(2));
        if (expr.hasLabel())
        {
            return new FunctionCall("CASE", iifFunc.getLabel(), operands);
        }
        else
        {
            return new FunctionCall("CASE", operands);
        }
    }

    @Override
    public boolean canRewrite(Expression expr)
    {
        if (!(expr instanceof FunctionCall))
            return false;

        FunctionCall func = (FunctionCall) expr;
        return StringUtils.equalsIgnoreCase(IIF_NAME, func.getName())
                && 3 == func.getArguments().size();
    }
}
