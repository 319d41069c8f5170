package SolnoFen;

/** One ODBC attribute or field: its identifier, how it is written and its value. */
public class AttributeValue
{
    public final short id;
    public final AttributeValueType type;
    public final Object value;

    public AttributeValue(short id, AttributeValueType type, Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }
}
