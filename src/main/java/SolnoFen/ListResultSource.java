package SolnoFen;

import java.util.List;

/**
 * A result made on this side: rows of text under the column names given, read like any other
 * ResultSource (isLastChunk moves to the next row).
 */
public class ListResultSource implements ResultSource
{
    private final String[] headers;
    private final List<String[]> rows;
    private int position = -1;

    public ListResultSource(String[] headers, List<String[]> rows) {
        this.headers = headers;
        this.rows = rows;
    }

    public boolean hasNextRow() { return this.position + 1 < this.rows.size(); }

    public boolean isLastChunk() {
        if (!hasNextRow()) return false;
        this.position++;
        return true;
    }

    public boolean isNullAt(int index) { return getObject(index) == null; }

    public void closeReader() { }

    public ColumnDef[] getColumns() {
        ColumnDef[] columns = new ColumnDef[this.headers.length];
        for (int i = 0; i < columns.length; i++) columns[i] = new ColumnDef(this.headers[i], this.headers[i]);
        return columns;
    }

    public Object getObject(int index) { return this.rows.get(this.position)[index]; }

    /** The values are text whatever type is asked for. */
    public Object getValue(int index, int type) { return getObject(index); }

    public int getColumnCount() { return this.headers.length; }

    public int getRowCount() { return this.rows.size(); }

    /** The rows are all here already, so there is nothing to tell a listener. */
    public void addListener(RowListener listener) { }
}
