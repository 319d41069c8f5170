package SolnoFen;

import java.sql.Types;

/** DATE(date): the date at midnight. */
public class DateFunction extends DateFieldFunction
{
    public DateFunction() {
        super("DATE", Types.DATE, d -> new DateTimeValue(d.getYear(), d.getMonth(), d.getDay()));
    }
}
