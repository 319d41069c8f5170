package SolnoFen;

import java.sql.Types;

/** LAST_YEAR(): today at midnight, one year back. */
public class LastYearFunction extends NowFunction
{
    public LastYearFunction() {
        super("LAST_YEAR", Types.TIMESTAMP, () -> NowFunction.today().addMonths(-12));
    }
}
