package SolnoFen;

/** CURRENT_TIMESTAMP(): the local date and time. */
public class CurrentTimestampFunction extends NowFunction
{
    public CurrentTimestampFunction() {
        super("CURRENT_TIMESTAMP", 93, DateTimeValue::now);
    }
}
