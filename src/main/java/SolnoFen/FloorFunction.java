package SolnoFen;

import java.sql.Types;

/**
 * Represents the Snowflake FLOOR function, which returns the largest integer not greater than the argument.
 */
public class FloorFunction extends ScalarFunction {
    public FloorFunction() {
        super("FLOOR", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object []functionValues) throws Exception {
        checkArguments(functionValues);
        if (isNull(functionValues[0])) {
            return null;
        } else {
            // Non-numeric input becomes 0.0. The floor is taken as a double and then narrowed to
            // int, so -2.5 gives -3 and 2.9 gives 2.
            double value = ScalarFunction.converter.asDouble(functionValues[0], 0.0);
            return ScalarFunction.converter.asInt(Math.floor(value), 0);
        }
    }
}
