/*
 * Holds one descriptor record as public fields and accessors, which DescriptorRecords creates,
 * resizes and clones. setType keeps the concise type, the verbose type and the interval subcode in
 * step. The nullable Short fields read as 0 while unset.
 */
package SolnoFen;

import java.nio.ByteBuffer;

/** One descriptor record: the SQL_DESC_* fields of a column or parameter and its buffers. */
public class DescriptorRecord implements Cloneable
{
    /**
     * parameterType and unnamed start at 1; every other short field starts at 0.
     */
    public short conciseType, fixedPrecScale, updatable, searchable, parameterType = 1, rowVer, type, scale, datetimeIntervalCode, nullable, unnamed = 1;
    public long displaySize, length;
    public long octetLength;
    public int autoUniqueValue, caseSensitive;
    public Short unsignedValue;
    public String typeName, tableName, schemaName, catalogName, label, baseColumnName, baseTableName, literalPrefix, literalSuffix, localTypeName, name;
    public ByteBuffer octetLengthBuffer, dataBuffer;
    public long dataAddress;
    private Short datetimeIntervalPrecision;
    private Short precision;
    private int numPrecRadix;
    private ByteBuffer indicatorBuffer;
    private long indicatorAddress;
    private ValueBinding binding;

    /**
     * Unboxes value, or gives fallback when it is null, so an unset Short reads as a default
     * instead of throwing on unboxing.
     */
    public short valueOrDefault(Short value, short fallback) {
        return value == null ? fallback : value;
    }

    public short getDatetimeIntervalPrecision() { return valueOrDefault(this.datetimeIntervalPrecision, (short) 0); }
    public void setDatetimeIntervalPrecision(Short value) { this.datetimeIntervalPrecision = value; }
    public int getNumPrecRadix() { return this.numPrecRadix; }
    public void setNumPrecRadix(int value) { this.numPrecRadix = value; }
    public short getPrecision() { return valueOrDefault(this.precision, (short) 0); }
    public void setPrecision(Short value) { this.precision = value; }
    public ByteBuffer getIndicatorBuffer() { return this.indicatorBuffer; }
    public ValueBinding getBinding() { return this.binding; }
    public void setBinding(ValueBinding binding) { this.binding = binding; }

    /**
     * Sets the indicator buffer and its address in one call; only the buffer has a getter.
     */
    public void setIndicatorBuffer(ByteBuffer buffer, long address) {
        this.indicatorBuffer = buffer;
        this.indicatorAddress = address;
    }

    /**
     * Sets the concise type and the verbose type from it: the date/time types 91..93 are
     * SQL_DATETIME (9) with subcode 1..3.
     */
    public Diagnostic setType(short value) {
        this.conciseType = value;
        // Example: 92 gives type 9 and subcode 2, while 4 gives type 4 and subcode 0.
        boolean datetime = value >= 91 && value <= 93;
        this.type = datetime ? 9 : value;
        this.datetimeIntervalCode = datetime ? (short) (value - 90) : 0;
        // No value is rejected, so this always returns null, meaning no diagnostic.
        return null;
    }

    @Override
    public DescriptorRecord clone() {
        try {
            // Shallow copy: the copy shares the ByteBuffers and the binding, while primitives and
            // the immutable Strings and Shorts stand alone.
            return (DescriptorRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; wrapping it as unchecked lets
            // clone declare no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
