/*
 * Registers MONTH as an integer function that reads a date's month field.
 */
package SolnoFen;

import java.sql.Types;

/** MONTH(date): the month, 1 to 12. */
public class MonthFunction extends DateFieldFunction
{
    public MonthFunction() {
        super("MONTH", Types.INTEGER, DateTimeValue::getMonth);
    }
}
