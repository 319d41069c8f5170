package SolnoFen;

/** MOD(a, b): the remainder of a divided by b, with the sign of a; b = 0 is an error. */
public class ModFunction extends ScalarFunction
{
    public ModFunction() {
        super("MOD", -99, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        return BinaryOperator.MODULUS.evaluate(FunctionNames.toValue(args[0]), FunctionNames.toValue(args[1])).getValue();
    }
}
