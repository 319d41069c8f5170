package SolnoFen;

import java.sql.Types;

/** DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision): that date and time, fractions a count of 10^-precision seconds. */
public class DateTime2FromPartsFunction extends FromPartsFunction
{
    public DateTime2FromPartsFunction() {
        super("DATETIME2FROMPARTS", Types.TIMESTAMP, 8);
    }

    @Override
    protected DateTimeValue build(int[] p) {
        return new DateTimeValue(p[0], p[1], p[2], p[3], p[4], p[5], nanos(p[6], p[7]));
    }
}
