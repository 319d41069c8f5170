package SolnoFen;

import java.sql.Types;

/**
 * Represents the Snowflake UNICODE function, which returns the code of the first character, or zero for null.
 */
public class UnicodeFunction extends ScalarFunction {
    public UnicodeFunction() {
        super("UNICODE", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object []functionValues) throws Exception {
        checkArguments(functionValues);
        if (isNull(functionValues[0])) {
            // Null input gives 0, not null, unlike the other functions here.
            return 0;
        } else {
            String stringValue = ScalarFunction.converter.asString(functionValues[0], (String)null);
            // Returns the first UTF-16 code unit, so "A" gives 65; empty text has none and gives null.
            return stringValue.isEmpty() ? null : (Object)(int)stringValue.charAt(0);
        }
    }
}
