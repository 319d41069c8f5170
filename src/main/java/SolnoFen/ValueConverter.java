/*
 * Each overload returns the default for null and otherwise converts, so the default's static type
 * picks the overload. The byte, int, long and BigDecimal results pass through BigDecimal, so text
 * like "2.9" reads as 2 and a Boolean as 1 or 0.
 */
package SolnoFen;

import java.math.BigDecimal;

/**
 * Converts a value read from a result (text from a JSON result, a number, boolean or text from an
 * Arrow one) to the Java type of the second argument, which is also what a null gives.
 */
public class ValueConverter
{
    public boolean toBoolean(Object value, boolean defaultValue) {
        return convert(value, defaultValue);
    }

    public boolean convert(Object value, boolean defaultValue) {
        if (value instanceof Boolean) return (Boolean) value;
        // Any nonzero integer part is true; 0.5 truncates to 0 and so gives false.
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        return value == null ? defaultValue : StringUtils.parseBoolean(value.toString(), defaultValue);
    }

    public byte convert(Object value, byte defaultValue) {
        // byteValue keeps the low eight bits: 300 becomes 44.
        return value == null ? defaultValue : decimal(value).byteValue();
    }

    public int convert(Object value, int defaultValue) {
        // intValue drops the fraction and any high bits, so "-2.7" gives -2.
        return value == null ? defaultValue : decimal(value).intValue();
    }

    public long convert(Object value, long defaultValue) {
        return value == null ? defaultValue : decimal(value).longValue();
    }

    public float convert(Object value, float defaultValue) {
        return value == null ? defaultValue : Float.parseFloat(value.toString().trim());
    }

    public double convert(Object value, double defaultValue) {
        return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
    }

    public BigDecimal convert(Object value, BigDecimal defaultValue) {
        return value == null ? defaultValue : decimal(value);
    }

    public String convert(Object value, String defaultValue) {
        if (value == null) return defaultValue;
        // Plain form writes 1E+3 as 1000 rather than in scientific notation.
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    private static BigDecimal decimal(Object value) {
        if (value instanceof BigDecimal) return (BigDecimal) value;
        if (value instanceof Boolean) return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        // Trimming lets " 12 " parse; other non-numeric text throws NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }
}
