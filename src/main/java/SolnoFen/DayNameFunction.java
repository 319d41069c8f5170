package SolnoFen;

import java.sql.Types;

/** DAYNAME(date): the English name of the weekday. */
public class DayNameFunction extends DateFieldFunction
{
    public DayNameFunction() {
        super("DAYNAME", Types.VARCHAR, d -> d.format("dddd"));
    }
}
