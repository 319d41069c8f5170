package SolnoFen;

/** MONTH(date): the month, 1 to 12. */
public class MonthFunction extends DateFieldFunction
{
    public MonthFunction() {
        super("MONTH", 4, DateTimeValue::getMonth);
    }
}
