package SolnoFen;

import java.sql.Types;

/** CURRENT_TIMESTAMP(): the local date and time. */
public class CurrentTimestampFunction extends NowFunction
{
    public CurrentTimestampFunction() {
        super("CURRENT_TIMESTAMP", Types.TIMESTAMP, DateTimeValue::now);
    }
}
