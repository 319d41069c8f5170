package SolnoFen;

import java.sql.Types;

/** MAKEDATE(year, dayofyear): the date that many days into the year (past its end: into the next); NULL for a day below 1. */
public class MakeDateFunction extends FromPartsFunction
{
    public MakeDateFunction() {
        super("MAKEDATE", Types.DATE, 2);
    }

    @Override
    protected DateTimeValue build(int[] p) {
        return p[1] < 1 ? null : new DateTimeValue(p[0], 1, 1).addDays(p[1] - 1);
    }
}
