/*
 * Takes the hour from a date value through DateFieldFunction and returns it as an INTEGER.
 */
package SolnoFen;

import java.sql.Types;

/** HOUR(date): the hour, 0 to 23. */
public class HourFunction extends DateFieldFunction
{
    public HourFunction() {
        super("HOUR", Types.INTEGER, DateTimeValue::getHour);
    }
}
