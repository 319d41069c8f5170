package SolnoFen;

/** DAYOFWEEK(date): 1 for Sunday to 7 for Saturday. */
public class DayOfWeekFunction extends DateFieldFunction
{
    public DayOfWeekFunction() {
        super("DAYOFWEEK", 4, DateTimeValue::getDayOfWeek);
    }
}
