package SolnoFen;

/** NEGATE(x): minus x, of the same kind of number (whole numbers give a whole number). */
public class NegateFunction extends ScalarFunction
{
    public NegateFunction() {
        super("NEGATE", -99, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) return null;
        return BinaryOperator.MULTIPLY.evaluate(FunctionNames.toValue(-1), FunctionNames.toValue(args[0])).getValue();
    }
}
