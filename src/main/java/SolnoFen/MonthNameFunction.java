package SolnoFen;

/** MONTHNAME(date): the English name of the month. */
public class MonthNameFunction extends DateFieldFunction
{
    public MonthNameFunction() {
        super("MONTHNAME", 12, d -> d.format("MMMM"));
    }
}
