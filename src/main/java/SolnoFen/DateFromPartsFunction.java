/*
 * Builds the DATEFROMPARTS result from its three integer parts, read as year, month and day, at
 * midnight.
 */
package SolnoFen;

import java.sql.Types;

/** DATEFROMPARTS(year, month, day): that date. */
public class DateFromPartsFunction extends FromPartsFunction
{
    public DateFromPartsFunction() {
        super("DATEFROMPARTS", Types.DATE, 3);
    }

    @Override
    protected DateTimeValue build(int[] p) {
        return new DateTimeValue(p[0], p[1], p[2]);
    }
}
