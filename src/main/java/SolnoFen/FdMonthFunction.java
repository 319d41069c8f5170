package SolnoFen;

import java.sql.Types;
import java.time.temporal.ChronoUnit;

/** FDMONTH(date[, months]): the first day of the month, after moving the date by months. */
public class FdMonthFunction extends PeriodBoundFunction
{
    public FdMonthFunction() {
        super("FDMONTH", Types.TIMESTAMP, ChronoUnit.MONTHS, 1, d -> new DateTimeValue(d.getYear(), d.getMonth(), 1));
    }
}
