package SolnoFen;

import java.math.BigDecimal;

/**
 * Orders two argument values: numbers by value (text that reads as a number counts as one when
 * the other value is a number), dates by time (text read as a date when the other value is a
 * date), anything else by its text.
 */
public class ValueComparator
{
    public boolean test(Object a, Object b, ComparisonType type) {
        int c = compare(a, b);
        return type == ComparisonType.BIGGER ? c > 0 : c < 0;
    }

    int compare(Object a, Object b) {
        String sa = NumberUtils.asString(a, ""), sb = NumberUtils.asString(b, "");
        if ((a instanceof Number || b instanceof Number) && StringUtils.isNumeric(sa) && StringUtils.isNumeric(sb)) {
            return new BigDecimal(sa.trim()).compareTo(new BigDecimal(sb.trim()));
        }
        if (a instanceof Number && b instanceof Number) {
            // NaN and the infinities have no decimal form.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof DateTimeValue || b instanceof DateTimeValue) {
            DateTimeValue da = NumberUtils.toDateTime(a, null);
            DateTimeValue db = NumberUtils.toDateTime(b, null);
            if (da != null && db != null) return Long.compare(da.getTicks(), db.getTicks());
        }
        return sa.compareTo(sb);
    }
}
