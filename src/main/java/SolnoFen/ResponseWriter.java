package SolnoFen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Where an operation writes the result it answers with: its columns, then its rows under a key
 * (RESULT_KEY for the statement's own result).
 */
public class ResponseWriter
{
    public static final String RESULT_KEY = "result";

    private ColumnDef[] columns = new ColumnDef[0];
    private final Hashtable<String, List<JsonNode>> rows = new Hashtable<String, List<JsonNode>>();

    public void setColumns(ColumnDef[] columns) {
        this.columns = columns;
        this.rows.clear();
    }

    public void write(String key, JsonNode row) {
        this.rows.computeIfAbsent(key, k -> new ArrayList<JsonNode>()).add(row);
    }

    public ColumnDef[] getColumns() {
        return this.columns;
    }

    public List<JsonNode> getRows(String key) {
        return this.rows.getOrDefault(key, new ArrayList<JsonNode>());
    }

    /** The rows under a key; LastResultInfo is the result last written under RESULT_KEY. */
    public JsonNode[] getNodes(String key) {
        return getRows("LastResultInfo".equals(key) ? RESULT_KEY : key).toArray(new JsonNode[0]);
    }

    /** The columns and the rows written for the table (under its name). */
    public ResultMetadata describe(FromSource table) {
        return new ResultMetadata(this.columns, getRows(table.getName()));
    }
}
