/*
 * Computes POWER(x, y) as Math.pow of both arguments converted to double; a NULL argument gives
 * NULL, and toResult shapes the double.
 */
package SolnoFen;

import java.sql.Types;

/** POWER(x, y): x to the power y. */
public class PowerFunction extends ScalarFunction
{
    public PowerFunction() {
        super("POWER", Types.DOUBLE, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        return toResult(Math.pow(NumberUtils.toDouble(args[0], 0.0), NumberUtils.toDouble(args[1], 0.0)));
    }
}
