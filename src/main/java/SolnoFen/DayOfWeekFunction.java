package SolnoFen;

import java.sql.Types;

/** DAYOFWEEK(date): 1 for Sunday to 7 for Saturday. */
public class DayOfWeekFunction extends DateFieldFunction
{
    public DayOfWeekFunction() {
        super("DAYOFWEEK", Types.INTEGER, DateTimeValue::getDayOfWeek);
    }
}
