package SolnoFen;

import java.sql.Types;
import java.time.temporal.ChronoUnit;

/** FDQUARTER(date[, quarters]): the first day of the quarter, after moving the date by quarters. */
public class FdQuarterFunction extends PeriodBoundFunction
{
    public FdQuarterFunction() {
        super("FDQUARTER", Types.TIMESTAMP, ChronoUnit.MONTHS, 3, d -> new DateTimeValue(d.getYear(), (d.getMonth() - 1) / 3 * 3 + 1, 1));
    }
}
