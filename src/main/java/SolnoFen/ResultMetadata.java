package SolnoFen;

import java.util.List;

/**
 * The columns and rows a statement's result holds.
 */
public class ResultMetadata
{
    final ColumnDef[] columns;
    final List<JsonNode> rows;

    public ResultMetadata(ColumnDef[] columns, List<JsonNode> rows) {
        this.columns = columns;
        this.rows = rows;
    }
}
