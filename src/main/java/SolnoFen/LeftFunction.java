/*
 * Evaluates LEFT by returning at most the given count of leading characters from the first
 * argument; a null in either argument gives null.
 */
package SolnoFen;

import java.sql.Types;

/**
 * Represents the Snowflake LEFT function, which returns the leftmost characters of the string.
 */
public class LeftFunction extends ScalarFunction {
    public LeftFunction() {
        super("LEFT", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object []functionValues) throws Exception {
        checkArguments(functionValues);
        if (isNull(functionValues[0]) || isNull(functionValues[1])) {
            return null;
        } else {
            String stringValue = ScalarFunction.converter.asString(functionValues[0], (String)null);
            int maxLength = ScalarFunction.converter.asInt(functionValues[1], 0);
            if (maxLength < 0) {
                throw ErrorFactory.create("Function", ErrorFactory.localize("The count value requires a positive number."), new Object[0]);
            }
            // Clamping to the string length makes counts past the end return the whole string:
            // ("hello", 3) gives "hel", ("hi", 5) gives "hi", and a count of 0 gives empty text.
            int sublen = Math.min(stringValue.length(), maxLength);
            return stringValue.substring(0, sublen);
        }
    }
}
