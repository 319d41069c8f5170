package SolnoFen;

/** ASCII(s): the code of the first character of s; NULL for empty text. */
public class AsciiFunction extends TextFunction
{
    public AsciiFunction() {
        super("ASCII", 4, s -> s.isEmpty() ? null : (Object) (int) s.charAt(0));
    }
}
