package SolnoFen;

/** DAYNAME(date): the English name of the weekday. */
public class DayNameFunction extends DateFieldFunction
{
    public DayNameFunction() {
        super("DAYNAME", 12, d -> d.format("dddd"));
    }
}
