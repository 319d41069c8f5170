package SolnoFen;

import java.sql.Types;
import java.time.temporal.ChronoUnit;

/** LDWEEK(date[, weeks]): the Saturday that ends the week, after moving the date by weeks. */
public class LdWeekFunction extends PeriodBoundFunction
{
    public LdWeekFunction() {
        super("LDWEEK", Types.TIMESTAMP, ChronoUnit.WEEKS, 1, d -> new DateTimeValue(d.getYear(), d.getMonth(), d.getDay()).addDays(7 - d.getDayOfWeek()));
    }
}
