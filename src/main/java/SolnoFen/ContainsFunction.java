package SolnoFen;

/** CONTAINS(s, part): 1 if part is in s, ignoring case, else 0. */
public class ContainsFunction extends TextTestFunction
{
    public ContainsFunction() {
        super("CONTAINS", String::contains);
    }
}
