/*
 * Holds one literal as its kind plus its text, and turns that text into a Java value on request.
 * The text is always dropped for NULL, and getObject converts it by kind: NUMBER to BigDecimal,
 * BOOLEAN through Boolean.valueOf, STRING as is.
 */
package SolnoFen;

import java.math.BigDecimal;
import java.util.Locale;

/** A literal value: its kind and its text. */
public class SqlValue implements Cloneable {
    private final SqlType type;
    private final String text;

    public SqlValue(SqlType type, String text) {
        this.type = type;
        // A NULL value never keeps text, so getString on it always returns the caller's
        // defaultValue.
        this.text = type == SqlType.NULL ? null : text;
    }

    /** A number is read with the locale's decimal separator. */
    public SqlValue(SqlType type, String text, Locale locale) {
        // The locale's decimal separator becomes '.', so with a comma separator "3,5" is stored as
        // "3.5" and later parses as a BigDecimal.
        this(type, type == SqlType.NUMBER && text != null && locale != null
                ? text.replace(String.valueOf(java.text.DecimalFormatSymbols.getInstance(locale).getDecimalSeparator()), ".") : text);
    }

    public static SqlValue nullValue() {
        return new SqlValue(SqlType.NULL, null);
    }

    public static SqlValue zero() {
        return new SqlValue(SqlType.NUMBER, "0");
    }

    public static SqlValue one() {
        return new SqlValue(SqlType.NUMBER, "1");
    }

    public SqlType getType() {
        return type;
    }

    public Object getObject() {
        switch (type) {
            // BigDecimal throws NumberFormatException when a NUMBER's text is not a plain number.
            case NUMBER: return new BigDecimal(text);
            // Boolean.valueOf gives true only for "true", ignoring case; any other text gives
            // false.
            case BOOLEAN: return Boolean.valueOf(text);
            case STRING: return text;
            default: return null;
        }
    }

    public String getString(String defaultValue) {
        return text == null ? defaultValue : text;
    }

    public int getInt() {
        return StringUtils.toInt(text, 0);
    }

    @Override
    public Object clone() {
        return new SqlValue(type, text);
    }
}
