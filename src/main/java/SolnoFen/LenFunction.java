package SolnoFen;

import java.sql.Types;

/** LEN(s): the number of characters of s, trailing spaces not counted. */
public class LenFunction extends TextFunction
{
    public LenFunction() {
        super("LEN", Types.INTEGER, s -> StringUtils.trimRight(s).length());
    }
}
