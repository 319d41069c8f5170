package SolnoFen;

import java.util.ArrayList;

/** Builds the result of a statement that gives only a row count (no rows). */
public class ResultSourceBuilder
{
    private int rowCount;

    public ResultSourceBuilder(Connection2 provider, ColumnDef[] columns) {
    }

    public ResultSourceBuilder setRowCount(int rowCount) {
        this.rowCount = rowCount;
        return this;
    }

    public ResultSource build() {
        final int count = this.rowCount;
        return new ListResultSource(new String[0], new ArrayList<String[]>()) {
            @Override
            public int getRowCount() { return count; }
        };
    }
}
