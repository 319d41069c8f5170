package SolnoFen;

import java.sql.Types;
import java.util.function.DoubleUnaryOperator;

/**
 * A function of one number that gives a double: NULL gives NULL, a value that is no number counts
 * as 0, and a result outside the function's domain is NaN.
 */
public class MathFunction extends ScalarFunction
{
    private final DoubleUnaryOperator operation;

    public MathFunction(String name, DoubleUnaryOperator operation) {
        super(name, Types.DOUBLE, 1, 1);
        this.operation = operation;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        return isNull(args[0]) ? null : toResult(operation.applyAsDouble(NumberUtils.toDouble(args[0], 0.0)));
    }
}
