package SolnoFen;

/** LOWER(s): s in small letters. */
public class LowerFunction extends TextFunction
{
    public LowerFunction() {
        super("LOWER", 12, s -> s.toLowerCase());
    }
}
