package SolnoFen;

/** CHAR_LENGTH(s): the number of characters of s. */
public class CharLengthFunction extends TextFunction
{
    public CharLengthFunction() {
        super("CHAR_LENGTH", 4, s -> s.length());
    }
}
