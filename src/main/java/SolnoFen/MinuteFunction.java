/*
 * MINUTE takes one argument and returns null for null input; otherwise it converts the argument to
 * a DateTimeValue and returns its minute.
 */
package SolnoFen;

import java.sql.Types;

public class MinuteFunction extends ScalarFunction {
    public MinuteFunction() {
        super("MINUTE", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext functionCtx, Object[] args) throws Exception {
        validateArgs(args);
        if (isNull(args[0])) {
            return null;
        }
        DateTimeValue dt = converter.convert(args[0], new DateTimeValue());
        return dt.getMinute();
    }
}
