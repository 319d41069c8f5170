package SolnoFen;

/** GETUTCDATE(): the UTC date and time. */
public class GetUtcDateFunction extends NowFunction
{
    public GetUtcDateFunction() {
        super("GETUTCDATE", 93, DateTimeValue::utcNow);
    }
}
