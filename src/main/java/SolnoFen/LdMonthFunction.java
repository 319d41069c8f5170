package SolnoFen;

import java.sql.Types;
import java.time.temporal.ChronoUnit;

/** LDMONTH(date[, months]): the last day of the month, after moving the date by months. */
public class LdMonthFunction extends PeriodBoundFunction
{
    public LdMonthFunction() {
        super("LDMONTH", Types.TIMESTAMP, ChronoUnit.MONTHS, 1, d -> new DateTimeValue(d.getYear(), d.getMonth(), d.getLastDay()));
    }
}
