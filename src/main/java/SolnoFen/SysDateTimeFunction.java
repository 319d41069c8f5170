package SolnoFen;

import java.sql.Types;

/** SYSDATETIME(): the local date and time. */
public class SysDateTimeFunction extends NowFunction
{
    public SysDateTimeFunction() {
        super("SYSDATETIME", Types.TIMESTAMP, DateTimeValue::now);
    }
}
