package SolnoFen;

/** CHARINDEX(sub, str[, start]): the position (from 1) of sub in str at or after start, 0 if absent. */
public class CharIndexFunction extends LocateFunction
{
    public CharIndexFunction() {
        super("CHARINDEX");
    }
}
