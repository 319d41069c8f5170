package SolnoFen;

import java.sql.Types;

/**
 * Represents the Snowflake UNICODE function, which returns the code of the first character, or zero for empty text.
 */
public class UnicodeFunction extends ScalarFunction {
    public UnicodeFunction() {
        super("UNICODE", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object []functionValues) throws Exception {
        checkArguments(functionValues);
        if (isNull(functionValues[0])) {
            return null;
        } else {
            String stringValue = ScalarFunction.converter.asString(functionValues[0], (String)null);
            // Returns the first UTF-16 code unit, so "A" gives 65; empty text has none and gives 0.
            return stringValue.isEmpty() ? 0 : (Object)(int)stringValue.charAt(0);
        }
    }
}
