package SolnoFen;

import java.sql.Types;

/** LOWER(s): s in small letters. */
public class LowerFunction extends TextFunction
{
    public LowerFunction() {
        super("LOWER", Types.VARCHAR, s -> s.toLowerCase());
    }
}
