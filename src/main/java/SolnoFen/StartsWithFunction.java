package SolnoFen;

/** STARTSWITH(s, prefix): 1 if s starts with prefix, ignoring case, else 0. */
public class StartsWithFunction extends TextTestFunction
{
    public StartsWithFunction() {
        super("STARTSWITH", String::startsWith);
    }
}
