package SolnoFen;

/** CURRENT_DATE(): today at midnight. */
public class CurrentDateFunction extends NowFunction
{
    public CurrentDateFunction() {
        super("CURRENT_DATE", 91, NowFunction::today);
    }
}
