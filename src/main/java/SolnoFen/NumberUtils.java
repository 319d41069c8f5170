package SolnoFen;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts argument values to the Java type a function needs. Each conversion gives the default
 * for null and for a value that cannot be read as that type. The functions call the same
 * conversion under several names; those hand on to the one that does the work.
 */
public class NumberUtils
{
    public static String asString(Object value, String defaultValue) {
        if (value == null) return defaultValue;
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        return value.toString();
    }
    public static String toStringValue(Object value, String defaultValue) { return asString(value, defaultValue); }
    public static String toStringOrDefault(Object value, String defaultValue) { return asString(value, defaultValue); }
    public static String toText(Object value, String defaultValue) { return asString(value, defaultValue); }
    public static String toStr(Object value, String defaultValue) { return asString(value, defaultValue); }
    public static String convert(Object value, String defaultValue) { return asString(value, defaultValue); }

    public static double asDouble(Object value, double defaultValue) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        return StringUtils.parseDouble(asString(value, null), defaultValue);
    }
    public static double toDouble(Object value, double defaultValue) { return asDouble(value, defaultValue); }

    /** Whole numbers; a decimal value or text is cut toward zero, so 2.9 gives 2. */
    public static long toLong(Object value, long defaultValue) {
        if (value instanceof Number && !(value instanceof Double || value instanceof Float || value instanceof BigDecimal)) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        String s = asString(value, null);
        if (s == null) return defaultValue;
        try {
            return new BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    public static long convert(Object value, long defaultValue) { return toLong(value, defaultValue); }

    public static int asInt(Object value, int defaultValue) { return (int) toLong(value, defaultValue); }
    public static int toInt(Object value, int defaultValue) { return asInt(value, defaultValue); }
    public static int toIntOrDefault(Object value, int defaultValue) { return asInt(value, defaultValue); }

    /** A date of its own (a DateTimeValue argument is copied, so callers may change the result). */
    public static DateTimeValue toDateTime(Object value, DateTimeValue defaultValue) {
        if (value instanceof DateTimeValue) return new DateTimeValue((DateTimeValue) value);
        if (value instanceof Date) return DateTimeValue.fromEpochMillis(((Date) value).getTime());
        if (!(value instanceof String) || StringUtils.isBlank((String) value)) return defaultValue;
        try {
            return DateTimeValue.parse((String) value);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
    public static DateTimeValue convert(Object value, DateTimeValue defaultValue) { return toDateTime(value, defaultValue); }
}
