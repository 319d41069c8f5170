package SolnoFen;

import java.sql.Types;

/** DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds): that date and time. */
public class DateTimeFromPartsFunction extends FromPartsFunction
{
    public DateTimeFromPartsFunction() {
        super("DATETIMEFROMPARTS", Types.TIMESTAMP, 7);
    }

    @Override
    protected DateTimeValue build(int[] p) {
        if (p[6] < 0 || p[6] > 999) throw new java.time.DateTimeException("milliseconds " + p[6]);
        return new DateTimeValue(p[0], p[1], p[2], p[3], p[4], p[5], p[6] * 1000000);
    }
}
