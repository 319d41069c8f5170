package SolnoFen;

/** TOSTRING(x): x as text. */
public class ToStringFunction extends TextFunction
{
    public ToStringFunction() {
        super("TOSTRING", 12, s -> s);
    }
}
