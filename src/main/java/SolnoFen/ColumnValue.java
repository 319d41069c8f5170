package SolnoFen;

import java.math.BigDecimal;
import java.sql.JDBCType;

/**
 * A value bound to a statement parameter: the parameter's name, the value's java.sql.Types code
 * and the value.
 */
public class ColumnValue implements Cloneable
{
    private final String name;
    private final int type;
    private Object value;
    private final int direction;

    public ColumnValue(String name, int type, Object value) {
        this(name, type, value, 0);
    }

    /** direction: 0 input, 1 output, 2 input and output. */
    public ColumnValue(String name, int type, Object value, int direction) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.direction = direction;
    }

    public int getDirection() { return this.direction; }

    public String getName() { return this.name; }
    public int getType() { return this.type; }
    public Object getValue() { return this.value; }
    public void setValue(Object value) { this.value = value; }

    /** The name of the value's SQL type, such as "VARCHAR" or "TIMESTAMP". */
    public String getTypeName() {
        try {
            return JDBCType.valueOf(this.type).getName();
        } catch (IllegalArgumentException e) {
            return "OTHER";
        }
    }

    public String getString() { return format(null); }

    /** The value as text: numbers in plain notation, null as the default given. */
    public String format(String nullText) {
        if (this.value == null) return nullText;
        if (this.value instanceof BigDecimal) return ((BigDecimal) this.value).toPlainString();
        return this.value.toString();
    }

    @Override
    public ColumnValue clone() {
        return new ColumnValue(this.name, this.type, this.value, this.direction);
    }
}
