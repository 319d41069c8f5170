/*
 * Cuts a date down to the start of a DATEPART part by building a new DateTimeValue from only the
 * fields it keeps. The result has the unspecified kind whatever the input's kind. The part is
 * checked before the date, and a NULL date gives NULL. The protected constructor lets a subclass
 * register under another name.
 */
package SolnoFen;

import java.sql.Types;

/**
 * DATE_TRUNC(part, date): the date cut down to the start of its part (see DATEPART): the year,
 * quarter, month, week (from Sunday), day, hour, minute, second or millisecond it is in.
 */
public class DateTruncFunction extends ScalarFunction
{
    public DateTruncFunction() {
        this("DATE_TRUNC");
    }

    protected DateTruncFunction(String name) {
        super(name, Types.TIMESTAMP, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        String part = DatePartFunction2.part(args[0]);
        DateTimeValue d = DatePartFunction2.date(args[1]);
        if (d == null) return null;
        switch (part) {
            case "year": return new DateTimeValue(d.getYear(), 1, 1);
            // Quarters start in months 1, 4, 7 and 10: month 8 gives (8-1)/3*3+1 = 7.
            case "quarter": return new DateTimeValue(d.getYear(), (d.getMonth() - 1) / 3 * 3 + 1, 1);
            case "month": return new DateTimeValue(d.getYear(), d.getMonth(), 1);
            // Steps back to the Sunday: a Wednesday has weekday 4, so it moves 1-4 = -3 days,
            // which can cross into the previous month or year.
            case "week": return new DateTimeValue(d.getYear(), d.getMonth(), d.getDay()).addDays(1 - d.getDayOfWeek());
            case "hour": return new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), d.getHour(), 0, 0);
            case "minute": return new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), d.getHour(), d.getMinute(), 0);
            case "second": return new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), d.getHour(), d.getMinute(), d.getSecond());
            case "millisecond": case "microsecond": case "nanosecond":
                // The three smallest parts all keep whole milliseconds: 123456789 nanoseconds
                // become 123000000.
                return new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), d.getHour(), d.getMinute(), d.getSecond(), d.getNanos() / 1000000 * 1000000);
            // The day, dayofyear and weekday parts truncate to midnight.
            default: return new DateTimeValue(d.getYear(), d.getMonth(), d.getDay());
        }
    }
}
