package SolnoFen;

/** CHAR(n): the character of code n, 0 to 255; NULL outside. */
public class CharFunction extends CodeFunction
{
    public CharFunction() {
        super("CHAR", n -> n >= 0 && n <= 255 ? String.valueOf((char) n) : null);
    }
}
