package SolnoFen;

import java.sql.Types;

/**
 * FROM_UNIXTIME(seconds[, format]): the local date and time that many seconds after 1970-01-01
 * UTC; with a format (as DATE_FORMAT takes), that text.
 */
public class FromUnixTimeFunction extends ScalarFunction
{
    public FromUnixTimeFunction() {
        super("FROM_UNIXTIME", Types.TIMESTAMP, 1, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) return null;
        DateTimeValue value = DateTimeValue.fromEpochMillis(Math.round(NumberUtils.toDouble(args[0], 0.0) * 1000));
        return args.length > 1 && !isNull(args[1]) ? DateFormatFunction.format(value, NumberUtils.asString(args[1], null)) : value;
    }
}
