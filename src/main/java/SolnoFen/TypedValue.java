package SolnoFen;

/** A value with its kind, as expressions compute and constants hold them. */
public class TypedValue
{
    private final ValueType type;
    private final Object value;

    public TypedValue(ValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public ValueType getType() { return type; }
    public Object getValue() { return value; }
    public int getSqlType() { return type.getSqlType(); }

    public String asString(String defaultValue) { return NumberUtils.asString(value, defaultValue); }
}
