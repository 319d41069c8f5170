package SolnoFen;

import java.math.BigDecimal;

/**
 * Writes a value read from a result as text: a date as yyyy-mm-dd, a time as hh:mm:ss, a
 * timestamp as yyyy-mm-dd hh:mm:ss.fffffffff (trailing zeros of the fraction dropped), a
 * number in plain notation.
 */
public class ValueFormatter
{
    public String format(Object value) {
        if (value == null) return null;
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        return value.toString();
    }
}
