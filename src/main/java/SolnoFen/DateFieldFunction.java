package SolnoFen;

import java.util.function.Function;

/**
 * A function of one date (a date value or date text): NULL gives NULL, text that is no date is
 * read as 0001-01-01 00:00 (as MINUTE does).
 */
public class DateFieldFunction extends ScalarFunction
{
    private final Function<DateTimeValue, Object> operation;

    public DateFieldFunction(String name, int sqlType, Function<DateTimeValue, Object> operation) {
        super(name, sqlType, 1, 1);
        this.operation = operation;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        return isNull(args[0]) ? null : operation.apply(NumberUtils.convert(args[0], new DateTimeValue()));
    }
}
