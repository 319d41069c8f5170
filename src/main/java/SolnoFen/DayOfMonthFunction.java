package SolnoFen;

/** DAYOFMONTH(date): the day of the month. */
public class DayOfMonthFunction extends DateFieldFunction
{
    public DayOfMonthFunction() {
        super("DAYOFMONTH", 4, DateTimeValue::getDay);
    }
}
