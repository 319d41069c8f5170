package SolnoFen;

/** HOUR(date): the hour, 0 to 23. */
public class HourFunction extends DateFieldFunction
{
    public HourFunction() {
        super("HOUR", 4, DateTimeValue::getHour);
    }
}
