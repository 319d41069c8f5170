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
    private final Hashtable<String, ResultMetadata> tables = new Hashtable<String, ResultMetadata>();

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

    /** A statement's result info: it succeeded with this many rows affected. */
    public void writeResult(String affectedRows) throws CoreException {
        setColumns(new ColumnDef[] {new ColumnDef("AffectedRows", "AffectedRows")});
        JsonNode row = new ChunkRow();
        row.setString("Success", "True");
        row.setString("AffectedRows", affectedRows);
        write(RESULT_KEY, row);
    }

    /** A memory table (a batch's rows): its columns, and each row its values by column name. */
    public void setTable(String name, ColumnDef[] columns, List<JsonNode> rows) {
        if (rows == null) this.tables.remove(name.toLowerCase());
        else this.tables.put(name.toLowerCase(), new ResultMetadata(columns, rows));
    }

    /** The memory table of this name, else the columns and the rows written under its name. */
    public ResultMetadata describe(FromSource table) {
        ResultMetadata memory = this.tables.get(table.getName().toLowerCase());
        if (memory != null) return new ResultMetadata(memory.columns, memory.rows);
        return new ResultMetadata(this.columns, getRows(table.getName()));
    }
}
