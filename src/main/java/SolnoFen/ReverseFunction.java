package SolnoFen;

import java.sql.Types;

/**
 * Represents the Snowflake REVERSE function, which returns the characters of the argument in reverse order.
 */
public class ReverseFunction extends ScalarFunction {
    public ReverseFunction() {
        super("REVERSE", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object []functionValues) throws Exception {
        checkArguments(functionValues);
        if (isNull(functionValues[0])) {
            return null;
        } else {
            String stringValue = ScalarFunction.converter.asString(functionValues[0], (String)null);
            // StringBuffer.reverse keeps surrogate pairs in order, so "abc" gives "cba".
            return new StringBuffer(stringValue).reverse().toString();
        }
    }
}
