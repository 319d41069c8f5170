/*
 * Holds the state behind the ODBC descriptor calls traced here: some descriptor-level values
 * (type, octet length, precision, max count and three bound buffers) and a record collection that
 * is created on first use. getDescField and setDescField map each field identifier either to one
 * of these descriptor-level values or to a field of the record returned by getRecord. getDescField
 * wraps the chosen value in an AttributeValue and hands it to converter, which writes it into the
 * caller's buffer. getDescRec and setDescRec read or write a fixed set of record fields in one
 * call. copyFrom clones the records but shares the buffers by reference. finish first removes the
 * descriptor from its owning ConnHandle and then finishes the base handle.
 */
package SolnoFen;

import java.nio.ByteBuffer;

public class Descriptor extends Handle {

    /**
     * resetDefaults copies this value into maxCount. The field is not final, so changing it
     * affects only descriptors built after the change.
     */
    public static int DEFAULT_ALLOC_TYPE = 1;
    public static int OTHER_ALLOC_TYPE = 2;
    /**
     * Set from the constructor argument and used by finish to call releaseDescriptor. copyFrom
     * replaces it with the source's parent, so a copied descriptor is released from that
     * connection.
     */
    private ConnHandle parent;
    /**
     * Stays null until getRecords or getRecord creates it. copyFrom can set it back to null when
     * the source has no collection.
     */
    private DescriptorRecords records;
    /**
     * Starts at 1. getDescField reads it under identifier 1099, and setDescField has no case for
     * that identifier, so the only other way to change it is setType.
     */
    private short type;
    /**
     * Descriptor-level value behind identifier 20, kept apart from each record's own octetLength,
     * which identifier 1013 reads and writes.
     */
    private int octetLength;
    private int precision;
    /**
     * Not reached through getDescField or setDescField; only its accessors and copyFrom change it.
     */
    private int maxCount;
    /**
     * Stores the caller's ByteBuffer reference as it is. getDescField identifier 21 reports its
     * native pointer through BufferUtil.pointerOf.
     */
    private ByteBuffer dataBuffer;
    private ByteBuffer stringLengthBuffer;
    private ByteBuffer indicatorBuffer;

    /**
     * The cast requires a ConnHandle, so any other Handle subtype makes it throw
     * ClassCastException.
     */
    public Descriptor(Handle parent) {
        super(parent);
        this.parent = (ConnHandle) parent;
        resetDefaults();
    }

    public short getType() {
        return type;
    }

    public void setType(short value) {
        type = value;
    }

    public int getOctetLength() {
        return octetLength;
    }

    public void setOctetLength(int value) {
        octetLength = value;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int value) {
        precision = value;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int value) {
        maxCount = value;
    }

    public int getRecordCount() {
        // Reports zero until getRecords or getRecord creates the record collection.
        return records == null ? 0 : records.getCount();
    }

    public ByteBuffer getDataBuffer() {
        return dataBuffer;
    }

    public void setDataBuffer(ByteBuffer buffer) {
        dataBuffer = buffer;
    }

    public ByteBuffer getStringLengthBuffer() {
        return stringLengthBuffer;
    }

    public void setStringLengthBuffer(ByteBuffer buffer) {
        stringLengthBuffer = buffer;
    }

    public ByteBuffer getIndicatorBuffer() {
        return indicatorBuffer;
    }

    public void setIndicatorBuffer(ByteBuffer buffer) {
        indicatorBuffer = buffer;
    }

    /**
     * Creates the collection on first call, the same way getRecord does, so getRecordCount then
     * reflects the collection's own count.
     */
    public Iterable<DescriptorRecord> getRecords() {
        if (records == null) {
            records = new DescriptorRecords(this);
        }
        return records;
    }

    /**
     * Always reports success, because the diagnostic passed to toReturnCode is null. A null target
     * is skipped inside transferDescriptor, so it returns success without copying anything.
     */
    public int copyDescriptor(Descriptor targetDescHandle) {
        trace(9999, "SQLCopyDesc", "targetDescHandle: {0}", new Object[]{targetDescHandle});
        clearDiagnostics();

        transferDescriptor(this, targetDescHandle);
        return toReturnCode((Diagnostic) null);
    }

    /**
     * The descriptor leaves the parent's tracking before the base handle finishes; a descriptor
     * with a null parent skips that step.
     */
    @Override
    public int finish() {
        clearDiagnostics();

        if (parent != null) {
            parent.releaseDescriptor(this);
        }

        return super.finish();
    }

    /**
     * Every identifier listed below produces an AttributeValue, and any other identifier returns
     * unsupportedField without writing to value or stringLengthPtr. Identifiers 20, 21, 24, 25 and
     * 1099 read descriptor-level fields and ignore the record. The pointer identifiers report
     * native addresses taken from the stored buffers, except 1010, which returns the address saved
     * when the data buffer was bound.
     */
    public int getDescField(short recordNumber, short fieldIdentifier, ByteBuffer value, long bufferLength, ByteBuffer stringLengthPtr, int driver) {
        trace(9999, "SQLGetDescField", "recNumber: {0}, fieldIdentifier: {1}, value: {2}, bufferLength: {3}, stringLength: {4}", new Object[]{recordNumber, fieldIdentifier, value, bufferLength, stringLengthPtr});
        clearDiagnostics();
        Diagnostic error_code = null;
        AttributeValue field = null;
        // Passes true, unlike getDescRec, so the record is requested with creation allowed;
        // getRecord has also made sure that records is non-null for identifier 1001.
        DescriptorRecord record = getRecord(recordNumber, true);
        // ODBC descriptor field identifiers
        switch (fieldIdentifier) {
            case 2: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.conciseType);
                break;
            }
            case 6: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Long, (int) record.displaySize);
                break;
            }
            case 8: {
                // An unset unsignedValue is reported as 0 through valueOrDefault.
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.valueOrDefault(record.unsignedValue, (short) 0));
                break;
            }
            case 9: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.fixedPrecScale);
                break;
            }
            case 10: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.updatable);
                break;
            }
            case 11: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Long, record.autoUniqueValue);
                break;
            }
            case 12: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Long, record.caseSensitive);
                break;
            }
            case 13: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.searchable);
                break;
            }
            case 14: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.typeName);
                break;
            }
            case 15: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.tableName);
                break;
            }
            case 16: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.schemaName);
                break;
            }
            case 17: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.catalogName);
                break;
            }
            case 18: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.label);
                break;
            }
            case 20: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Long, octetLength);
                break;
            }
            case 21: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Pointer, BufferUtil.pointerOf(dataBuffer, nativeAccess));
                break;
            }
            case 22: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.baseColumnName);
                break;
            }
            case 23: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.baseTableName);
                break;
            }
            case 24: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Pointer, BufferUtil.pointerOf(stringLengthBuffer, nativeAccess));
                break;
            }
            case 25: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Long, precision);
                break;
            }
            case 26: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.getDatetimeIntervalPrecision());
                break;
            }
            case 27: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.literalPrefix);
                break;
            }
            case 28: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.literalSuffix);
                break;
            }
            case 29: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.localTypeName);
                break;
            }
            case 32: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Long, record.getNumPrecRadix());
                break;
            }
            case 33: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.parameterType);
                break;
            }
            case 34: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Pointer, BufferUtil.pointerOf(indicatorBuffer, nativeAccess));
                break;
            }
            case 35: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.rowVer);
                break;
            }
            case 1001: {
                // Reports the size of the record collection, not a field of the selected record.
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, records.getCount());
                break;
            }
            case 1002: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.type);
                break;
            }
            case 1003: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Long, (int) record.length);
                break;
            }
            case 1004: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Pointer, BufferUtil.pointerOf(record.octetLengthBuffer, nativeAccess));
                break;
            }
            case 1005: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.getPrecision());
                break;
            }
            case 1006: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.scale);
                break;
            }
            case 1007: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.datetimeIntervalCode);
                break;
            }
            case 1008: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.nullable);
                break;
            }
            case 1009: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Pointer, BufferUtil.pointerOf(record.getIndicatorBuffer(), nativeAccess));
                break;
            }
            case 1010: {
                // Returns the address saved by setDescField 1010 or setDescRec; it is not
                // recomputed from record.dataBuffer here.
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Pointer, record.dataAddress);
                break;
            }
            case 1011: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_String, record.name);
                break;
            }
            case 1012: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, record.unnamed);
                break;
            }
            case 1013: {
                // Identifier 1013 reads the record's octetLength, while identifier 1003 above
                // reads record.length, which is a separate field.
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Long, (int) record.octetLength);
                break;
            }
            case 1099: {
                field = new AttributeValue(fieldIdentifier, AttributeValueType.AVT_Short, type);
                break;
            }
            default: {
                error_code = Diagnostics.unsupportedField;
                break;
            }
        }

        if (error_code != null) {
            // pass-thru the return code
            return toReturnCode(error_code);
        }

        if (field != null) {
            // bufferLength is narrowed to short, so lengths above 32767 are capped at 32767.
            error_code = converter.writeValue(field, value, (short) Math.min(bufferLength, Short.MAX_VALUE), stringLengthPtr, "int", driver);
        }

        return toReturnCode(error_code);
    }

    /**
     * Looks the record up without creating it and returns missingRecord when there is none. The
     * name is written first; if writeString returns a diagnostic, the call returns at once and
     * none of the numeric outputs are written. Each numeric output is written at offset 0 only
     * when its buffer is non-null, so callers can pass null for values they do not need.
     */
    public int getDescRec(short recordNumber, ByteBuffer name, short bufferLength, ByteBuffer stringLengthPtr, ByteBuffer type, ByteBuffer subType, ByteBuffer length, ByteBuffer precision, ByteBuffer scale, ByteBuffer nullable, int driver) {
        trace(9999, "SQLGetDescRec", "recNumber: {0}, name: {1}, bufferLength: {2}, stringLength: {3}, type: {4}, subType: {5}, length: {6}, precision: {7}, scale: {8}, nullable: {9}", new Object[]{recordNumber, name, bufferLength, stringLengthPtr, type, subType, length, precision, scale, nullable});
        clearDiagnostics();
        Diagnostic error_code = null;
        DescriptorRecord record = getRecord(recordNumber, false);
        if (record == null) {
            return toReturnCode(Diagnostics.missingRecord);
        }
        if ((error_code = converter.writeString(record.name, name, bufferLength, stringLengthPtr, "int", 2, driver)) != null) {
            return toReturnCode(error_code);
        }

        if (type != null) {
            BufferUtil.write(record.type, type, 0);
        }

        if (subType != null) {
            BufferUtil.write(record.datetimeIntervalCode, subType, 0);
        }

        if (length != null) {
            // The length output comes from record.octetLength, not from the record.length field
            // that getDescField reports under identifier 1003.
            BufferUtil.write((int) record.octetLength, length, 0);
        }

        if (precision != null) {
            BufferUtil.write(record.getPrecision(), precision, 0);
        }

        if (scale != null) {
            BufferUtil.write(record.scale, scale, 0);
        }

        if (nullable != null) {
            BufferUtil.write(record.nullable, nullable, 0);
        }

        return toReturnCode((Diagnostic) null);
    }

    /**
     * The record is created if needed, as in getDescField. An identifier with no case here changes
     * no field and returns no diagnostic, but it still runs the unbinding steps after the switch.
     * Numeric values are read from value through nativeAccess, and pointer identifiers store the
     * caller's ByteBuffer reference itself.
     */
    public int setDescField(short recordNumber, short fieldIdentifier, ByteBuffer value, long bufferLength, int driver) {
        trace(9999, "SQLSetDescField", "recNumber: {0}, fieldIdentifier: {1}, value: {2}, bufferLength: {3}", new Object[]{recordNumber, fieldIdentifier, value, bufferLength});
        clearDiagnostics();
        Diagnostic error_code = null;
        DescriptorRecord record = getRecord(recordNumber, true);
        switch (fieldIdentifier) {
            case 2: {
                // Identifiers 2 and 1002 both go through record.setType, and any diagnostic it
                // returns becomes the result of the call.
                error_code = record.setType(BufferUtil.readShort(value, nativeAccess));
                break;
            }
            case 20: {
                octetLength = BufferUtil.readInt(value, nativeAccess);
                break;
            }
            case 21: {
                dataBuffer = value;
                break;
            }
            case 24: {
                stringLengthBuffer = value;
                break;
            }
            case 25: {
                precision = BufferUtil.readInt(value, nativeAccess);
                break;
            }
            case 26: {
                record.setDatetimeIntervalPrecision(Short.valueOf(BufferUtil.readShort(value, nativeAccess)));
                break;
            }
            case 32: {
                record.setNumPrecRadix(BufferUtil.readInt(value, nativeAccess));
                break;
            }
            case 33: {
                record.parameterType = BufferUtil.readShort(value, nativeAccess);
                break;
            }
            case 34: {
                indicatorBuffer = value;
                break;
            }
            case 35: {
                record.rowVer = BufferUtil.readShort(value, nativeAccess);
                break;
            }
            case 1001: {
                // records is non-null here because getRecord created it above.
                records.setCount(BufferUtil.readShort(value, nativeAccess));
                break;
            }
            case 1002: {
                error_code = record.setType(BufferUtil.readShort(value, nativeAccess));
                break;
            }
            case 1004: {
                record.octetLengthBuffer = value;
                break;
            }
            case 1005: {
                record.setPrecision(Short.valueOf(BufferUtil.readShort(value, nativeAccess)));
                break;
            }
            case 1006: {
                record.scale = BufferUtil.readShort(value, nativeAccess);
                break;
            }
            case 1007: {
                record.datetimeIntervalCode = BufferUtil.readShort(value, nativeAccess);
                break;
            }
            case 1009: {
                // The indicator buffer is stored together with its native address, which is taken
                // from the buffer when it is bound.
                record.setIndicatorBuffer(value, nativeAccess.DirectByteBufferAddress(value));
                break;
            }
            case 1010: {
                record.dataBuffer = value;
                // The address is computed once, at binding time, and getDescField identifier 1010
                // returns this stored value.
                record.dataAddress = nativeAccess.DirectByteBufferAddress(value);
                break;
            }
            case 1011: {
                Holder string = new Holder<>();
                // bufferLength is narrowed to int before the read. The name is assigned and
                // unnamed is set to 0 even when readString returns a diagnostic.
                error_code = converter.readString(value, (int) bufferLength, 2, string, driver);
                record.name = (String) string.value;
                record.unnamed = 0;
                break;
            }
            case 1013: {
                record.octetLength = BufferUtil.readInt(value, nativeAccess);
                break;
            }
        }

        // any field other than the bound pointers drops the data binding
        switch (fieldIdentifier) {
            // Example: setting 1006 (scale) clears dataBuffer and dataAddress, while setting 1004,
            // 1009 or 1010 leaves them in place.
            case 1004:
            case 1009:
            case 1010:
                break;

            default:
                record.dataBuffer = null;
                record.dataAddress = 0;
                break;
        }

        // The value binding is dropped after every call, including calls for the three identifiers
        // that keep the data buffer.
        record.setBinding((ValueBinding) null);
        return toReturnCode(error_code);
    }

    /**
     * Overwrites the record's type, subtype, octet length, precision, scale and all three bound
     * buffers in one step, and then drops its value binding. length is narrowed to int, so
     * 4294967297L is stored as 1.
     */
    public int setDescRec(short recordNumber, short type, short subType, long length, short precision, short scale, ByteBuffer data, ByteBuffer stringLength, ByteBuffer indicator) {
        trace(9999, "SQLSetDescRec", "recNumber: {0}, type: {1}, subType: {2}, length: {3}, precision: {4}, scale: {5}, data: {6}, stringLength: {7}, indicator: {8}", new Object[]{recordNumber, type, subType, length, precision, scale, data, stringLength, indicator});
        clearDiagnostics();
        DescriptorRecord record = getRecord(recordNumber, true);
        record.type = type;
        record.datetimeIntervalCode = subType;
        record.octetLength = (int) length;
        record.setPrecision(Short.valueOf(precision));
        record.scale = scale;
        record.dataBuffer = data;
        record.dataAddress = nativeAccess.DirectByteBufferAddress(data);
        record.octetLengthBuffer = stringLength;
        record.setIndicatorBuffer(indicator, nativeAccess.DirectByteBufferAddress(indicator));
        record.setBinding((ValueBinding) null);
        return toReturnCode((Diagnostic) null);
    }

    /**
     * Does nothing when the record collection was never created.
     */
    public void closeRecords() {
        if (records != null) {
            records.close();
        }
    }

    /**
     * A null target is ignored. A null source with a non-null target fails in copyFrom when it
     * reads RHS.parent.
     */
    public static void transferDescriptor(Descriptor descHandle, Descriptor descHandle2Fill) {
        if (descHandle2Fill != null) {
            descHandle2Fill.copyFrom(descHandle);
        }
    }

    /**
     * Records are cloned, but the buffers and parent are shared by reference, so both descriptors
     * read and write the same memory. A source without a record collection leaves none here.
     */
    public void copyFrom(Descriptor RHS) {
        this.parent = RHS.parent;
        this.records = RHS.records == null ? null : (DescriptorRecords) RHS.records.clone();
        this.type = RHS.type;
        this.octetLength = RHS.octetLength;
        this.precision = RHS.precision;
        this.dataBuffer = RHS.dataBuffer;
        this.stringLengthBuffer = RHS.stringLengthBuffer;
        this.indicatorBuffer = RHS.indicatorBuffer;
        this.maxCount = RHS.maxCount;
    }

    /**
     * Unlike getRecord, this does not create the collection, so with no records it does nothing.
     */
    protected void selectRecord(int recordNumber) {
        if (records != null) {
            records.select(recordNumber);
        }
    }

    protected DescriptorRecord getRecord(int recordNumber, boolean createIfNeeded) {
        if (records == null) {
            records = new DescriptorRecords(this);
        }
        return records.getRecord(recordNumber, createIfNeeded);
    }

    /**
     * Called only from the constructor; it does not touch records, which starts out null.
     */
    private void resetDefaults() {
        type = 1;
        octetLength = 1;
        precision = 0;
        dataBuffer = null;
        stringLengthBuffer = null;
        indicatorBuffer = null;

        maxCount = DEFAULT_ALLOC_TYPE;
    }
}
