/*
 * RTRIM scalar function: takes one argument and returns VARCHAR, the value as a string with
 * StringUtils.trimRight applied.
 */
package SolnoFen;

import java.sql.Types;

public class RtrimFunction extends ScalarFunction
{
    public RtrimFunction() {
        super("RTRIM", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(final FunctionContext functionContext, final Object[] array) throws Exception {
        this.checkArguments(array);
        return StringUtils.trimRight(NumberUtils.convert(array[0], (String)null));
    }
}
