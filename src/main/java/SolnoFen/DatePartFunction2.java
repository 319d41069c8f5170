package SolnoFen;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DATEPART(part, date): one part of a date as a number. Parts, in full or abbreviated: year (yy,
 * yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww: weeks
 * start on Sunday, week 1 holds January 1), weekday (dw, w: 1 Sunday to 7 Saturday), hour (hh),
 * minute (mi, n), second (ss, s), millisecond (ms), microsecond (mcs), nanosecond (ns). The part
 * names are shared by DATENAME, DATEADD, DATEDIFF and DATE_TRUNC.
 */
public class DatePartFunction2 extends ScalarFunction
{
    private static final Map<String, String> PARTS = new HashMap<String, String>();

    static {
        String[][] names = {{"year", "yy", "yyyy"}, {"quarter", "qq", "q"}, {"month", "mm", "m"}, {"dayofyear", "dy", "y"},
            {"day", "dd", "d"}, {"week", "wk", "ww"}, {"weekday", "dw", "w"}, {"hour", "hh"}, {"minute", "mi", "n"},
            {"second", "ss", "s"}, {"millisecond", "ms"}, {"microsecond", "mcs"}, {"nanosecond", "ns"}};
        for (String[] part : names) {
            for (String name : part) PARTS.put(name, part[0]);
        }
    }

    public DatePartFunction2() {
        super("DATEPART", 4, 2, 2);
    }

    /** The full name of a part written in full or abbreviated, any case; an unknown part is an error. */
    static String part(Object name) throws CoreException {
        String part = PARTS.get(NumberUtils.asString(name, "").trim().toLowerCase(Locale.ROOT));
        if (part == null) throw ErrorFactory.create("Function", "The date part {0} is not supported.", new Object[] {name});
        return part;
    }

    /** The date argument: NULL gives null, text that is no date is an error. */
    static DateTimeValue date(Object value) throws CoreException {
        if (value == null) return null;
        DateTimeValue date = NumberUtils.toDateTime(value, null);
        if (date == null) throw ErrorFactory.create("Function", "The value {0} is not a date.", new Object[] {value});
        return date;
    }

    static int value(String part, DateTimeValue d) {
        switch (part) {
            case "year": return d.getYear();
            case "quarter": return (d.getMonth() - 1) / 3 + 1;
            case "month": return d.getMonth();
            case "dayofyear": return d.getDayOfYear();
            case "week": return (d.getDayOfYear() + new DateTimeValue(d.getYear(), 1, 1).getDayOfWeek() - 2) / 7 + 1;
            case "weekday": return d.getDayOfWeek();
            case "hour": return d.getHour();
            case "minute": return d.getMinute();
            case "second": return d.getSecond();
            case "millisecond": return d.getNanos() / 1000000;
            case "microsecond": return d.getNanos() / 1000;
            case "nanosecond": return d.getNanos();
            default: return d.getDay();
        }
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        String part = part(args[0]);
        DateTimeValue date = date(args[1]);
        return date == null ? null : (Object) value(part, date);
    }
}
