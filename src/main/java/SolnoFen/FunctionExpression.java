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
}
