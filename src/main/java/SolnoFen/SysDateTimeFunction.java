package SolnoFen;

/** SYSDATETIME(): the local date and time. */
public class SysDateTimeFunction extends NowFunction
{
    public SysDateTimeFunction() {
        super("SYSDATETIME", 93, DateTimeValue::now);
    }
}
