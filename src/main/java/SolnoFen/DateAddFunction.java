/*
 * Moves a date by a count of date parts. DatePartFunction2.part turns the part name into its full
 * name, and DatePartFunction2.date reads the date. DateTimeValue.add then applies the step in
 * place to that parsed value and returns it.
 */
package SolnoFen;

import java.sql.Types;
import java.time.temporal.ChronoUnit;

/** DATEADD(part, number, date): the date moved by number parts (see DATEPART); a month step past the month's end lands on its last day. */
public class DateAddFunction extends ScalarFunction
{
    public DateAddFunction() {
        super("DATEADD", Types.TIMESTAMP, 3, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        String part = DatePartFunction2.part(args[0]);
        DateTimeValue date = DatePartFunction2.date(args[2]);
        // The part is read before this check, so an unknown part fails even when the date or the
        // count is NULL.
        if (date == null || isNull(args[1])) return null;
        long n = NumberUtils.toLong(args[1], 0);
        switch (part) {
            case "year": return date.add(ChronoUnit.YEARS, n);
            // A quarter is three months, so adding 2 quarters to 2024-01-31 gives 2024-07-31.
            case "quarter": return date.add(ChronoUnit.MONTHS, 3 * n);
            case "month": return date.add(ChronoUnit.MONTHS, n);
            case "week": return date.add(ChronoUnit.WEEKS, n);
            case "hour": return date.add(ChronoUnit.HOURS, n);
            case "minute": return date.add(ChronoUnit.MINUTES, n);
            case "second": return date.add(ChronoUnit.SECONDS, n);
            case "millisecond": return date.add(ChronoUnit.MILLIS, n);
            case "microsecond": return date.add(ChronoUnit.MICROS, n);
            case "nanosecond": return date.add(ChronoUnit.NANOS, n);
            // The day, dayofyear and weekday parts all fall here and add whole days.
            default: return date.add(ChronoUnit.DAYS, n);
        }
    }
}
