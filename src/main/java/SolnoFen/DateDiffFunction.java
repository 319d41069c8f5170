package SolnoFen;

import java.sql.Types;

/**
 * DATEDIFF(part, start, end): how many part boundaries (see DATEPART) lie between start and end,
 * negative when end is earlier: DATEDIFF(year, '2023-12-31', '2024-01-01') is 1. Weeks begin on
 * Sunday.
 */
public class DateDiffFunction extends ScalarFunction
{
    private static final long TICKS_PER_DAY = 864000000000L;

    public DateDiffFunction() {
        super("DATEDIFF", Types.INTEGER, 3, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        String part = DatePartFunction2.part(args[0]);
        DateTimeValue start = DatePartFunction2.date(args[1]);
        DateTimeValue end = DatePartFunction2.date(args[2]);
        if (start == null || end == null) return null;
        long a = start.getTicks(), b = end.getTicks();
        switch (part) {
            case "year": return end.getYear() - start.getYear();
            case "quarter": return (end.getYear() * 4 + (end.getMonth() - 1) / 3) - (start.getYear() * 4 + (start.getMonth() - 1) / 3);
            case "month": return (end.getYear() * 12 + end.getMonth()) - (start.getYear() * 12 + start.getMonth());
            // Day 0 of the ticks, 0001-01-01, is a Monday: one day on, a week begins.
            case "week": return Math.toIntExact(Math.floorDiv(b / TICKS_PER_DAY + 1, 7) - Math.floorDiv(a / TICKS_PER_DAY + 1, 7));
            case "hour": return units(a, b, 36000000000L);
            case "minute": return units(a, b, 600000000L);
            case "second": return units(a, b, 10000000L);
            case "millisecond": return units(a, b, 10000L);
            case "microsecond": return units(a, b, 10L);
            case "nanosecond": return Math.toIntExact((b - a) * 100);
            default: return units(a, b, TICKS_PER_DAY);
        }
    }

    private static int units(long a, long b, long ticksPerUnit) {
        return Math.toIntExact(Math.floorDiv(b, ticksPerUnit) - Math.floorDiv(a, ticksPerUnit));
    }
}
