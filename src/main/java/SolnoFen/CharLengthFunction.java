package SolnoFen;

import java.sql.Types;

/** CHAR_LENGTH(s): the number of characters of s. */
public class CharLengthFunction extends TextFunction
{
    public CharLengthFunction() {
        super("CHAR_LENGTH", Types.INTEGER, s -> s.length());
    }
}
