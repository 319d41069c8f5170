package SolnoFen;

import java.math.BigDecimal;

/**
 * Orders two argument values: numbers by value, dates by time, a date and a text by reading the
 * text as a date, anything else by its text.
 */
public class ValueComparator
{
    public boolean test(Object a, Object b, ComparisonType type) {
        int c = compare(a, b);
        return type == ComparisonType.BIGGER ? c > 0 : c < 0;
    }

    private int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                // NaN and the infinities have no decimal form.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
        }
        if (a instanceof DateTimeValue || b instanceof DateTimeValue) {
            DateTimeValue da = NumberUtils.toDateTime(a, null);
            DateTimeValue db = NumberUtils.toDateTime(b, null);
            if (da != null && db != null) return Long.compare(da.getTicks(), db.getTicks());
        }
        return NumberUtils.asString(a, "").compareTo(NumberUtils.asString(b, ""));
    }
}
