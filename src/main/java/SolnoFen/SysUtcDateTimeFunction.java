package SolnoFen;

import java.sql.Types;

/** SYSUTCDATETIME(): the UTC date and time. */
public class SysUtcDateTimeFunction extends NowFunction
{
    public SysUtcDateTimeFunction() {
        super("SYSUTCDATETIME", Types.TIMESTAMP, DateTimeValue::utcNow);
    }
}
