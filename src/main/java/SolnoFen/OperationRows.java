package SolnoFen;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The host side of a statement run as an operation: it takes the schema rows (@isschema) and
 * data rows the operation commits or posts, the position a paged read reports, the chunk reads a
 * parallel read plans and the pages those reads store, and gives the rows as a cursor.
 */
public class OperationRows implements RowSink, ColumnSource, PageProvider, RowHandler2
{
    private final List<String> names = new ArrayList<String>();
    private final List<String[]> rows = new ArrayList<String[]>();
    private final List<PageRequest> requests = new ArrayList<PageRequest>();
    private final TreeMap<Integer, List<JsonNode>> pages = new TreeMap<Integer, List<JsonNode>>();
    private final List<JsonNode> results = new ArrayList<JsonNode>();
    private String position = "0";

    @Override
    public synchronized void addRow(JsonNode row) throws CoreException {
        if (StringUtils.parseBoolean(row.getString("@isschema"), false)) {
            this.names.add(row.getString("ColumnName"));
        } else if (this.names.isEmpty()) {
            this.results.add(row);
        } else {
            java.util.Vector values = row.toList();
            String[] texts = new String[this.names.size()];
            for (int i = 0; i < texts.length && i < values.size(); i++) texts[i] = values.get(i) == null ? null : String.valueOf(values.get(i));
            this.rows.add(texts);
        }
    }

    @Override
    public void setPosition(String position) { this.position = position; }

    public String getPosition() { return this.position; }

    @Override
    public synchronized void enqueue(PageRequest request) { this.requests.add(request); }

    public synchronized List<PageRequest> getRequests() { return new ArrayList<PageRequest>(this.requests); }

    @Override
    public synchronized void storePage(int pageIndex, List<JsonNode> rows) { this.pages.put(pageIndex, rows); }

    /** Adds the stored pages' rows in page order. */
    public synchronized void addPages() throws CoreException {
        for (List<JsonNode> page : this.pages.values())
            for (JsonNode row : page) addRow(row);
        this.pages.clear();
    }

    /** The rows without a schema: an operation's result rows, such as its affected-row count. */
    public List<JsonNode> getResults() { return this.results; }

    /** A DML statement's result: no rows, the count it affected. */
    public ResultSource toUpdateCount(final int count) {
        return new ListResultSource(new String[0], this.rows) {
            @Override
            public int getRowCount() { return count; }
        };
    }

    public ResultSource toResultSource() {
        return new ListResultSource(this.names.toArray(new String[0]), this.rows);
    }
}
