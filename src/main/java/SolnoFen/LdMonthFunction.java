package SolnoFen;

import java.time.temporal.ChronoUnit;

/** LDMONTH(date[, months]): the last day of the month, after moving the date by months. */
public class LdMonthFunction extends PeriodBoundFunction
{
    public LdMonthFunction() {
        super("LDMONTH", 93, ChronoUnit.MONTHS, 1, d -> new DateTimeValue(d.getYear(), d.getMonth(), d.getLastDay()));
    }
}
