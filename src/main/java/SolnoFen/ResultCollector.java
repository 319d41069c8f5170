package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * A row sink that keeps every row it is handed.
 */
public class ResultCollector implements RowSink
{
    private final List<JsonNode> rows = new ArrayList<JsonNode>();

    @Override
    public void addRow(JsonNode row) {
        this.rows.add(row);
    }

    public List getRows() {
        return this.rows;
    }

    public List getResults() {
        return getRows();
    }
}
