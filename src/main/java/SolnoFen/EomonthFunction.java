package SolnoFen;

import java.sql.Types;
import java.time.temporal.ChronoUnit;

/** EOMONTH(date[, months]) and LAST_DAY: the last day of the month, after moving the date by months. */
public class EomonthFunction extends PeriodBoundFunction
{
    public EomonthFunction() {
        super("EOMONTH", Types.DATE, ChronoUnit.MONTHS, 1, d -> new DateTimeValue(d.getYear(), d.getMonth(), d.getLastDay()));
    }
}
