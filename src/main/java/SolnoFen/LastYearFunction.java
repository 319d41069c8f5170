package SolnoFen;

/** LAST_YEAR(): today at midnight, one year back. */
public class LastYearFunction extends NowFunction
{
    public LastYearFunction() {
        super("LAST_YEAR", 93, () -> NowFunction.today().addMonths(-12));
    }
}
