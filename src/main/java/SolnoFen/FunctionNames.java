package SolnoFen;

import java.math.BigDecimal;

/** Helpers for the values the built-in functions work on. */
public class FunctionNames
{
    /** A temporary table's name ends with #TEMP. */
    public static boolean isTemporaryTable(String table) {
        return table != null && table.toUpperCase().endsWith("#TEMP");
    }

    /** The value with its kind; a value of no known kind is taken as its text. */
    public static TypedValue toValue(Object value) {
        if (value == null) return new TypedValue(ValueType.NULL, null);
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return new TypedValue(ValueType.INTEGER, ((Number) value).intValue());
        if (value instanceof Long) return new TypedValue(ValueType.LONG, value);
        if (value instanceof Double || value instanceof Float) return new TypedValue(ValueType.DOUBLE, ((Number) value).doubleValue());
        if (value instanceof BigDecimal) return new TypedValue(ValueType.DECIMAL, value);
        if (value instanceof Boolean) return new TypedValue(ValueType.BOOLEAN, value);
        if (value instanceof DateTimeValue) return new TypedValue(ValueType.DATETIME, value);
        return new TypedValue(ValueType.STRING, value.toString());
    }
}
