package SolnoFen;

import java.sql.Types;

/** MONTHNAME(date): the English name of the month. */
public class MonthNameFunction extends DateFieldFunction
{
    public MonthNameFunction() {
        super("MONTHNAME", Types.VARCHAR, d -> d.format("MMMM"));
    }
}
