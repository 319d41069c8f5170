package SolnoFen;

/** DAY(date): the day of the month. */
public class DayFunction extends DateFieldFunction
{
    public DayFunction() {
        super("DAY", 4, DateTimeValue::getDay);
    }
}
