package SolnoFen;

import java.sql.Types;

/** SMALLDATETIMEFROMPARTS(year, month, day, hour, minute): that date and time. */
public class SmallDateTimeFromPartsFunction extends FromPartsFunction
{
    public SmallDateTimeFromPartsFunction() {
        super("SMALLDATETIMEFROMPARTS", Types.TIMESTAMP, 5);
    }

    @Override
    protected DateTimeValue build(int[] p) {
        return new DateTimeValue(p[0], p[1], p[2], p[3], p[4], 0);
    }
}
