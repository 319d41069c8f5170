package SolnoFen;

import java.sql.Types;

/** CURRENT_TIME(): the local time (of today). */
public class CurrentTimeFunction extends NowFunction
{
    public CurrentTimeFunction() {
        super("CURRENT_TIME", Types.TIME, DateTimeValue::now);
    }
}
