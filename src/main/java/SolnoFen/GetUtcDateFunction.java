package SolnoFen;

import java.sql.Types;

/** GETUTCDATE(): the UTC date and time. */
public class GetUtcDateFunction extends NowFunction
{
    public GetUtcDateFunction() {
        super("GETUTCDATE", Types.TIMESTAMP, DateTimeValue::utcNow);
    }
}
