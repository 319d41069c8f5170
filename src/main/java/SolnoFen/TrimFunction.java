package SolnoFen;

import java.sql.Types;

/** TRIM(s): s without the spaces at its start and end. */
public class TrimFunction extends TextFunction
{
    public TrimFunction() {
        super("TRIM", Types.VARCHAR, s -> StringUtils.trimChar(s, ' '));
    }
}
