package SolnoFen;

import java.time.temporal.ChronoUnit;
import java.util.function.Function;

/**
 * A function giving the first or last day of the period around a date (NULL or no date: today),
 * after moving the date by the optional second argument times step units (as LDQUARTER does).
 */
public class PeriodBoundFunction extends ScalarFunction
{
    private final ChronoUnit unit;
    private final int step;
    private final Function<DateTimeValue, DateTimeValue> bound;

    public PeriodBoundFunction(String name, int sqlType, ChronoUnit unit, int step, Function<DateTimeValue, DateTimeValue> bound) {
        super(name, sqlType, 1, 2);
        this.unit = unit;
        this.step = step;
        this.bound = bound;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        DateTimeValue date = converter.toDateTime(args[0], DateTimeValue.now());
        if (args.length >= 2) date.add(unit, (long) converter.toInt(args[1], 0) * step);
        return bound.apply(date);
    }
}
