package SolnoFen;

/**
 * What is known of one statement a connection ran: its id, text, start, whether it still runs and
 * the rows it changed.
 */
public class QueryStats
{
    public String connectionId;
    public String id;
    public String sql;
    public DateTimeValue startTime;
    public boolean running;
    public int affectedRows;
}
