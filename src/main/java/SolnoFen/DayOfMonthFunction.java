package SolnoFen;

import java.sql.Types;

/** DAYOFMONTH(date): the day of the month. */
public class DayOfMonthFunction extends DateFieldFunction
{
    public DayOfMonthFunction() {
        super("DAYOFMONTH", Types.INTEGER, DateTimeValue::getDay);
    }
}
