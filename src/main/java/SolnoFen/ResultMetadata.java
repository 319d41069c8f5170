package SolnoFen;

import java.util.List;

/**
 * The columns and rows a statement's result holds, read row by row (a batch's memory table).
 */
public class ResultMetadata
{
    final ColumnDef[] columns;
    final List<JsonNode> rows;
    private int row = -1;
    private int[] readOffsets;

    public ResultMetadata(ColumnDef[] columns, List<JsonNode> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public int getColumnCount() {
        return this.columns.length;
    }

    /** The position of the column of this name (case-insensitive), or -1. */
    public int indexOf(String name) {
        for (int i = 0; i < this.columns.length; i++)
            if (StringUtils.equalsIgnoreCase(this.columns[i].getName(), name)) return i;
        return -1;
    }

    /** Moves to the next row; false past the last. */
    public boolean next() {
        this.readOffsets = new int[this.columns.length];
        return ++this.row < this.rows.size();
    }

    public boolean hasNext() {
        return next();
    }

    /** The current row's value of the column, or null. */
    public String getValue(int index) throws CoreException {
        return this.rows.get(this.row).getString(this.columns[index].getName());
    }

    public String getString(int index) throws CoreException {
        return getValue(index);
    }

    /** Reads the next bytes of the column's value (its text in ISO8859-1); 0 at its end. */
    public int readBytes(int index, byte[] buffer, int offset, int length) throws CoreException {
        String value = getValue(index);
        byte[] data = value == null ? new byte[0] : value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        int n = Math.min(length, data.length - this.readOffsets[index]);
        if (n <= 0) return 0;
        System.arraycopy(data, this.readOffsets[index], buffer, offset, n);
        this.readOffsets[index] += n;
        return n;
    }
}
