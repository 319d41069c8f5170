package SolnoFen;

/** NCHAR(n): the Unicode character of code point n; NULL for no code point. */
public class NcharFunction extends CodeFunction
{
    public NcharFunction() {
        super("NCHAR", n -> Character.isValidCodePoint(n) ? new String(Character.toChars(n)) : null);
    }
}
