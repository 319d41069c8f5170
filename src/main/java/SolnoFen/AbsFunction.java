package SolnoFen;

/** ABS(x): x without its sign, of the same kind of number (whole numbers give a whole number). */
public class AbsFunction extends ScalarFunction
{
    public AbsFunction() {
        super("ABS", -99, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) return null;
        int sign = NumberUtils.toDouble(args[0], 0.0) < 0 ? -1 : 1;
        return BinaryOperator.MULTIPLY.evaluate(FunctionNames.toValue(sign), FunctionNames.toValue(args[0])).getValue();
    }
}
