package SolnoFen;

/** UPPER(s): s in capitals. */
public class UpperFunction extends TextFunction
{
    public UpperFunction() {
        super("UPPER", 12, s -> s.toUpperCase());
    }
}
