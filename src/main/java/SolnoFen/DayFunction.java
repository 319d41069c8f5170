package SolnoFen;

import java.sql.Types;

/** DAY(date): the day of the month. */
public class DayFunction extends DateFieldFunction
{
    public DayFunction() {
        super("DAY", Types.INTEGER, DateTimeValue::getDay);
    }
}
