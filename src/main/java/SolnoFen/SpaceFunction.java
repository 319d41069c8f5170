package SolnoFen;

/** SPACE(n): n spaces; NULL for a negative n. */
public class SpaceFunction extends CodeFunction
{
    public SpaceFunction() {
        super("SPACE", n -> n >= 0 ? " ".repeat(n) : null);
    }
}
