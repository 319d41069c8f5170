package SolnoFen;

/** LEN(s): the number of characters of s, trailing spaces not counted. */
public class LenFunction extends TextFunction
{
    public LenFunction() {
        super("LEN", 4, s -> StringUtils.trimRight(s).length());
    }
}
