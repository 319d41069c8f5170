package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements the program has run, for sys_querystats.
 */
public class QueryStatsRegistry
{
    private static final List<QueryStats> STATS = new ArrayList<QueryStats>();

    /** Records a statement that starts running on a connection. */
    public static synchronized QueryStats start(String connectionId, String id, String sql) {
        QueryStats s = new QueryStats();
        s.connectionId = connectionId;
        s.id = id;
        s.sql = sql;
        s.startTime = DateTimeValue.now();
        s.running = true;
        STATS.add(s);
        return s;
    }

    /** The statements of the connection and with the id given; a null filter matches all. */
    public static synchronized QueryStats[] getStats(String connectionId, String queryId) {
        List<QueryStats> found = new ArrayList<QueryStats>();
        for (QueryStats s : STATS) {
            if ((connectionId == null || connectionId.equals(s.connectionId)) && (queryId == null || queryId.equals(s.id))) found.add(s);
        }
        return found.toArray(new QueryStats[0]);
    }
}
