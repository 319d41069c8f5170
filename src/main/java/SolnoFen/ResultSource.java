package SolnoFen;

/**
 * A cursor over a statement's result rows. isLastChunk moves to the next row and is false when
 * there is none; values are read from the current row by column position.
 */
public interface ResultSource
{
    boolean hasNextRow() throws Exception;

    boolean isLastChunk() throws Exception;

    boolean isNullAt(int index) throws Exception;

    void closeReader() throws Exception;

    ColumnDef[] getColumns() throws Exception;

    Object getObject(int index) throws Exception;

    /** The value of the column converted to the java.sql.Types type given. */
    Object getValue(int index, int type) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    void addListener(RowListener listener);
}
