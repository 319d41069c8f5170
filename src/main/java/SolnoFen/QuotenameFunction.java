package SolnoFen;

/** QUOTENAME(s[, quote]): s as a delimited identifier (the QUOTENAME formatter). */
public class QuotenameFunction extends FormatterFunction
{
    public QuotenameFunction() {
        super("QUOTENAME", 12, 1, 2, new QuoteNameFunction());
    }
}
