package SolnoFen;

import java.sql.Types;
import java.time.temporal.ChronoUnit;

/** FDWEEK(date[, weeks]): the Sunday that starts the week, after moving the date by weeks. */
public class FdWeekFunction extends PeriodBoundFunction
{
    public FdWeekFunction() {
        super("FDWEEK", Types.TIMESTAMP, ChronoUnit.WEEKS, 1, d -> new DateTimeValue(d.getYear(), d.getMonth(), d.getDay()).addDays(1 - d.getDayOfWeek()));
    }
}
