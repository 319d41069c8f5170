package SolnoFen;

import java.util.Arrays;

/**
 * A message record: a header (its kind, from a number), a type and fields held by index. Values
 * are put in a field in their encoded form (from... / encode...) and read back with to...; an
 * unset field reads as the default given. Subclasses name it in three ways (a record, a message
 * with a tag and flags, a request with a command, a result type and arguments); each pair of
 * names below is one member.
 */
class RecordBase
{
    private Object header;
    private int type;
    protected Object[] fields;

    public RecordBase() {
        this(0);
    }

    /** Starts with room for size fields. */
    public RecordBase(int size) {
        this.fields = new Object[size];
    }

    public void setHeader(Object header) { this.header = header; }
    public void setTag(Object tag) { setHeader(tag); }
    public void setCommand(Object command) { setHeader(command); }

    public void setType(int type) { this.type = type; }
    public void setFlags(int flags) { setType(flags); }
    public void setResultType(int type) { setType(type); }

    public Object getField(int index) {
        return index < this.fields.length ? this.fields[index] : null;
    }

    public void setField(Object value, int index) {
        if (index >= this.fields.length) {
            this.fields = Arrays.copyOf(this.fields, index + 1);
        }
        this.fields[index] = value;
    }
    public void setArgument(Object value, int index) { setField(value, index); }

    public boolean isSet(int index) { return getField(index) != null; }
    public boolean hasField(int index) { return isSet(index); }

    protected Object fromLong(long value) { return Long.valueOf(value); }
    protected Object encodeLong(long value) { return fromLong(value); }
    protected Object encodeNumber(long value) { return fromLong(value); }
    protected Object fromSize(long value) { return fromLong(value); }
    protected Object createTag(long value) { return fromLong(value); }
    protected Object commandId(long value) { return fromLong(value); }
    protected Object fromInt(int value) { return Integer.valueOf(value); }
    protected Object fromBoolean(boolean value) { return Boolean.valueOf(value); }
    protected Object encodeBoolean(boolean value) { return fromBoolean(value); }
    protected Object fromBytes(byte[] value) { return value == null ? null : value.clone(); }
    protected Object encodeText(String value) { return value; }

    protected long toLong(Object value, long defaultValue) {
        return value == null ? defaultValue : ((Number) value).longValue();
    }

    protected int toInt(Object value) {
        return value == null ? 0 : ((Number) value).intValue();
    }

    protected boolean toBoolean(Object value, boolean defaultValue) {
        return value == null ? defaultValue : ((Boolean) value).booleanValue();
    }
}
