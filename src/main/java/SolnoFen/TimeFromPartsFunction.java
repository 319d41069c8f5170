package SolnoFen;

import java.sql.Types;

/** TIMEFROMPARTS(hour, minute, seconds, fractions, precision): that time of day, on 1900-01-01. */
public class TimeFromPartsFunction extends FromPartsFunction
{
    public TimeFromPartsFunction() {
        super("TIMEFROMPARTS", Types.TIME, 5);
    }

    @Override
    protected DateTimeValue build(int[] p) {
        return new DateTimeValue(1900, 1, 1, p[0], p[1], p[2], nanos(p[3], p[4]));
    }
}
