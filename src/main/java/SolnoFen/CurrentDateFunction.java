/*
 * Registers CURRENT_DATE as a DATE-typed function whose value comes from NowFunction's today.
 */
package SolnoFen;

import java.sql.Types;

/** CURRENT_DATE(): today at midnight. */
public class CurrentDateFunction extends NowFunction
{
    public CurrentDateFunction() {
        super("CURRENT_DATE", Types.DATE, NowFunction::today);
    }
}
