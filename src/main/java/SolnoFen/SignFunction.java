/*
 * Defines SIGN as an integer function of one argument giving the sign of a number, or NULL.
 */
package SolnoFen;

import java.sql.Types;

/** SIGN(x): -1, 0 or 1. */
public class SignFunction extends ScalarFunction
{
    public SignFunction() {
        super("SIGN", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        // Math.signum of the double value, cast to int, turns 2.5 into 1, -0.3 into -1 and 0 into
        // 0.
        return isNull(args[0]) ? null : (Object) (int) Math.signum(NumberUtils.toDouble(args[0], 0.0));
    }
}
