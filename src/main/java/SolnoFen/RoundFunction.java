/*
 * Implements ROUND(value [, scale [, truncate]]) and returns a double. The value is first rounded
 * at its own number of decimal digits. It is then rounded half away from zero at the requested
 * scale, or cut toward zero when the third argument is nonzero. A negative scale acts on digits
 * left of the decimal point.
 */
package SolnoFen;

import java.math.BigDecimal;
import java.sql.Types;

public class RoundFunction extends ScalarFunction {
    public RoundFunction() {
        super("ROUND", Types.DOUBLE, 1, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        this.checkArguments(args);
        if(this.isNull(args[0])) {
            return null;
        } else {
            // Counts the digits after '.' in the plain decimal form of the double. For example,
            // 2.675 gives 3, and a whole number such as 5 has no point and keeps a scale of 0. A
            // non-numeric value reads as 0.0.
            String number = BigDecimal.valueOf(this.numberUtils.toDouble(args[0], 0.0D)).toPlainString();
            int decimalPart = number.indexOf(46);
            int scale = 0;
            if(decimalPart > -1) {
                scale = number.substring(decimalPart + 1).length();
            }

            double value = this.numberUtils.toDouble(args[0], 0.0D);
            int valueScale = 0;
            if(args.length > 1) {
                valueScale = this.numberUtils.toInt(args[1], 0);
            }

            boolean truncate = false;
            // Any nonzero third argument selects truncation. A missing scale defaults to 0.
            if(args.length > 2 && this.numberUtils.toInt(args[2], 0) != 0) {
                truncate = true;
            }

            double actual = this.roundScaled(scale, value);
            double result = 0.0D;
            if(truncate) {
                result = this.truncateScaled(valueScale, actual);
            } else {
                result = this.roundScaled(valueScale, actual);
            }

            return result;
        }
    }

    /**
     * Scales, rounds and scales back. Example: 1234.5 at scale -2 becomes 12.345, rounds to 12 and
     * gives 1200.
     */
    private double roundScaled(int scale, double value) {
        double factor;
        if(scale == 0) {
            return this.roundHalfUp(value);
        } else if(scale > 0) {
            factor = Math.pow(10.0D, (double)scale);
            return this.roundHalfUp(value * factor) / factor;
        } else {
            factor = Math.pow(10.0D, (double)Math.abs(scale));
            return this.roundHalfUp(value / factor) * factor;
        }
    }

    private double roundHalfUp(double value) {
        // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
        return (value < 0.0D?-1:1) * Math.floor(Math.abs(value) + 0.5D);
    }

    /**
     * Works on the absolute value and restores the sign afterwards. Example: -7.89 at scale 1
     * becomes 78.9, floors to 78 and gives -7.8.
     */
    private double truncateScaled(int scale, double value) {
        int sign = value < 0.0D?-1:1;
        value = Math.abs(value);
        if(scale == 0) {
            return (double)sign * Math.floor(value);
        } else if(scale > 0) {
            double factor = Math.pow(10.0D, (double)scale);
            return (double)sign * Math.floor(value * factor) / factor;
        } else {
            double factor = Math.pow(10.0D, (double)Math.abs(scale));
            return (double)sign * Math.floor(value / factor) * factor;
        }
    }
}
