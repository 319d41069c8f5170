package SolnoFen;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.complex.StructVector;

/**
 * One column of an Arrow record batch, read row by row.
 */
public class RowData
{
    private final FieldVector vector;

    RowData(FieldVector vector) {
        this.vector = vector;
    }

    public boolean isNull(int row) { return this.vector.isNull(row); }

    /** The value as Arrow reads it: a Long, Integer, Double, Boolean, BigDecimal, text ... */
    public Object getRaw(int row) { return this.vector.getObject(row); }

    public boolean isNullable() { return this.vector.getField().isNullable(); }

    public boolean matches(int row, TypedRowSource.Mode mode) {
        if (isNull(row)) return true;
        return mode == TypedRowSource.Mode.EMPTY && getRaw(row).toString().isEmpty();
    }

    /** The value of a member of a struct column, such as "epoch" of a TIMESTAMP_TZ. */
    public Object getMember(int row, String name) {
        return ((StructVector) this.vector).getChild(name).getObject(row);
    }
}
