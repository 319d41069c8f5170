/*
 * TRUNC scalar function that cuts a number to a given number of decimal places without rounding
 * and returns a BigDecimal; the scale argument is optional and defaults to 0.
 */
package SolnoFen;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

public class TruncateFunction extends ScalarFunction {
    public TruncateFunction() {
        super("TRUNC", Types.DECIMAL, 1, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        this.checkArguments(args);
        if (this.isNull(args[0])) {
            return null;
        } else {
            int scale = 0;
            if (args.length > 1) {
                scale = NumberUtils.toInt(args[1], 0);
            }

            BigDecimal decimal;
            if (args[0] instanceof BigDecimal) {
                decimal = (BigDecimal)args[0];
            } else if (args[0] instanceof String) {
                // A string that is not a valid number makes the BigDecimal constructor throw
                // NumberFormatException.
                decimal = new BigDecimal((String)args[0]);
            } else if (args[0] instanceof Double) {
                // Takes the shortest decimal text of the double, so 0.3 stays 0.3 (its exact
                // binary value, 0.29999..., would truncate to 0.2 at scale 1).
                decimal = BigDecimal.valueOf((Double)args[0]);
            } else if (args[0] instanceof Float) {
                // A Float also goes through its shortest text, for the same reason as a Double.
                decimal = new BigDecimal(args[0].toString());
            } else if (args[0] instanceof Long) {
                decimal = new BigDecimal((Long)args[0]);
            } else if (args[0] instanceof Integer) {
                decimal = new BigDecimal((Integer)args[0]);
            } else {
                // Byte, and any other type not listed above, is rejected.
                if (!(args[0] instanceof Short)) {
                    throw ErrorFactory.create("Function", ErrorFactory.getText("The parameter is not a numeric."), new Object[0]);
                }

                decimal = new BigDecimal((Short)args[0]);
            }

            // DOWN cuts toward zero: 12.789 at scale 1 gives 12.7 and -12.789 gives -12.7; a
            // negative scale cuts integer digits, so 1234 at -2 gives 1.2E+3.
            return decimal.setScale(scale, RoundingMode.DOWN);
        }
    }
}
