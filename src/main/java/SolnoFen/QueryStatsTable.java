/*
 * Exposes query statistics as the sys_querystats virtual table with five columns. initialize
 * defines the column layout. getRows reads the Id and ConnectionId filter values, fetches the
 * matching statistics from QueryStatsRegistry and turns each entry into one row whose cells follow
 * the column order.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Represents the sys_querystats virtual table, which lists query statistics.
 */
class QueryStatsTable extends VirtualTable {
    /**
     * These indexes serve both as column positions in initialize and as cell positions in
     * buildRow, so the two must stay in step.
     */
    public static final int ID_COL = 0;
    public static final int SQL_COL = 1;
    public static final int START_TIME_COL = 2;
    public static final int IS_RUNNING_COL = 3;
    public static final int AFFECTED_ROWS_COL = 4;
    
    public QueryStatsTable() {
        super("sys_querystats");
    }

    @Override
    public void initialize() throws Exception {
        columnCount = 5;
        extraColumns = new ExtraColumn[0];
        columns = new ColumnInfo[columnCount + extraColumns.length];
        columns[ID_COL] = createStringColumn(ID_COL, "Id", 255);
        columns[SQL_COL] = createStringColumn(SQL_COL, "Sql", 255);
        columns[START_TIME_COL] = createDateTimeColumn(START_TIME_COL, "StartTime");
        columns[IS_RUNNING_COL] = createBooleanColumn(IS_RUNNING_COL, "IsRunning");
        columns[AFFECTED_ROWS_COL] = createNumberColumn(AFFECTED_ROWS_COL, "AffectedRows");
        
        // Called only after every column slot has been filled.
        super.initialize();
    }

    /**
     * Gets the sys_querystats virtual table entries for the designated filter (database connection).
     */
    @Override
    public List<JsonNode> getRows(DbConnection connection, QueryBlock tables, QueryParameters rowFilter) throws Exception {
        // Get the id of the statements we need information about.
        String queryID = getFilterValue(tables, "Id", rowFilter);

		String connection_id = getFilterValue(tables, "ConnectionId", rowFilter);
		return fetchStats(connection_id, queryID);
	}
    
    private List<JsonNode> fetchStats(String connectionID, String queryID) throws CoreException {
        List<JsonNode> results = new ArrayList<JsonNode>();
        QueryStats []stats = QueryStatsRegistry.getStats(connectionID, queryID);
        for (QueryStats queryStats : stats) {
            results.add(buildRow(queryStats));
        }
        return results;
    }

    private JsonNode buildRow(QueryStats queryStats) throws CoreException {
        // Populate the row data.
        Vector data = new Vector(this.columns.length);
        // setSize fills the vector with nulls up to the column count so cells can be set by index;
        // without it, each set would throw.
        data.setSize(this.columns.length);
        
        data.set(ID_COL, queryStats.id);
        data.set(SQL_COL, queryStats.sql);
        data.set(START_TIME_COL, queryStats.startTime == null ? null : queryStats.startTime.format("yyyy-MM-dd HH:mm:ss"));
        // Cells are stored as text: a running query gives "true" and 12 affected rows give "12".
        data.set(IS_RUNNING_COL, queryStats.running ? "true" : "false");
        data.set(AFFECTED_ROWS_COL, queryStats.affectedRows + "");
        
        return new ChunkRow(new RowBatchHolder("", new RowBatch(false, this.metadata, data, null)), true);
    }
}
