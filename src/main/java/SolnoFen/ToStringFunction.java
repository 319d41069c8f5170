package SolnoFen;

import java.sql.Types;

/** TOSTRING(x): x as text. */
public class ToStringFunction extends TextFunction
{
    public ToStringFunction() {
        super("TOSTRING", Types.VARCHAR, s -> s);
    }
}
