package SolnoFen;

import java.sql.Types;

/** GETDATE(): the local date and time. */
public class GetDateFunction extends NowFunction
{
    public GetDateFunction() {
        super("GETDATE", Types.TIMESTAMP, DateTimeValue::now);
    }
}
