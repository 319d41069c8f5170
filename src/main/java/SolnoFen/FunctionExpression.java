package SolnoFen;

/** An operator expression such as a + b. */
public class FunctionExpression extends Expression {
    private final BinaryArguments operands;

    public FunctionExpression(String alias, BinaryArguments operands) {
        this.alias = alias;
        this.operands = operands;
        this.name = operands.getOperator();
    }

    public BinaryArguments getOperands() {
        return operands;
    }

    /** The operator applied to the operands' values, as the EXPR function applies it. */
    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        return FunctionRegistry.getFunctions().get(ExprFunction.FUNCTION_NAME).evaluate(context.getFunctionContext(),
                new Object[] {operands.getOperator(), operands.getLeft().evaluate(context, row), operands.getRight().evaluate(context, row)});
    }
}
