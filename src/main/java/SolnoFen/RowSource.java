package SolnoFen;

/**
 * Supplies values read through a ResultCursor, plus the ColumnInfo describing them.
 */
interface RowSource {
    boolean isExhausted();

    Object readValue(ResultCursor cursor, int rowIdx) throws Exception;

    String readString(ResultCursor cursor) throws Exception;

    ColumnInfo getColumnInfo() throws Exception;
}
