package SolnoFen;

/** SECOND(date): the second, 0 to 59. */
public class SecondFunction extends DateFieldFunction
{
    public SecondFunction() {
        super("SECOND", 4, DateTimeValue::getSecond);
    }
}
