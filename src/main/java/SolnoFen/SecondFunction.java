/*
 * Defines SECOND as an integer function that reads the second field of a date value.
 */
package SolnoFen;

import java.sql.Types;

/** SECOND(date): the second, 0 to 59. */
public class SecondFunction extends DateFieldFunction
{
    public SecondFunction() {
        super("SECOND", Types.INTEGER, DateTimeValue::getSecond);
    }
}
