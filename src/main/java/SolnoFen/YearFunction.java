package SolnoFen;

import java.sql.Types;

/** YEAR(date): the year. */
public class YearFunction extends DateFieldFunction
{
    public YearFunction() {
        super("YEAR", Types.INTEGER, DateTimeValue::getYear);
    }
}
