package SolnoFen;

/** YEAR(date): the year. */
public class YearFunction extends DateFieldFunction
{
    public YearFunction() {
        super("YEAR", 4, DateTimeValue::getYear);
    }
}
