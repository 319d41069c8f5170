package SolnoFen;

/** CURRENT_TIME(): the local time (of today). */
public class CurrentTimeFunction extends NowFunction
{
    public CurrentTimeFunction() {
        super("CURRENT_TIME", 92, DateTimeValue::now);
    }
}
