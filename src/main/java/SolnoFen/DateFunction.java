package SolnoFen;

/** DATE(date): the date at midnight. */
public class DateFunction extends DateFieldFunction
{
    public DateFunction() {
        super("DATE", 91, d -> new DateTimeValue(d.getYear(), d.getMonth(), d.getDay()));
    }
}
