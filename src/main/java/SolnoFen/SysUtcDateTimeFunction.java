package SolnoFen;

/** SYSUTCDATETIME(): the UTC date and time. */
public class SysUtcDateTimeFunction extends NowFunction
{
    public SysUtcDateTimeFunction() {
        super("SYSUTCDATETIME", 93, DateTimeValue::utcNow);
    }
}
