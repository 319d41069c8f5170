package SolnoFen;

/**
 * Supplies values read through a ResultSource, plus the ColumnInfo describing them.
 */
interface RowSource {
    boolean isExhausted();

    Object readValue(ResultSource cursor, int rowIdx) throws Exception;

    String readString(ResultSource cursor) throws Exception;

    ColumnInfo getColumnInfo() throws Exception;
}
