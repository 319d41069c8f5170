package SolnoFen;

/** GETDATE(): the local date and time. */
public class GetDateFunction extends NowFunction
{
    public GetDateFunction() {
        super("GETDATE", 93, DateTimeValue::now);
    }
}
