package SolnoFen;

/** TRIM(s): s without the spaces at its start and end. */
public class TrimFunction extends TextFunction
{
    public TrimFunction() {
        super("TRIM", 12, s -> StringUtils.trimChar(s, ' '));
    }
}
