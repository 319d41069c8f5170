package SolnoFen;

import java.sql.Types;

/** ASCII(s): the code of the first character of s; NULL for empty text. */
public class AsciiFunction extends TextFunction
{
    public AsciiFunction() {
        super("ASCII", Types.INTEGER, s -> s.isEmpty() ? null : (Object) (int) s.charAt(0));
    }
}
