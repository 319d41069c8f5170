package SolnoFen;

import java.sql.Types;

/** QUOTENAME(s[, quote]): s as a delimited identifier (the QUOTENAME formatter). */
public class QuotenameFunction extends FormatterFunction
{
    public QuotenameFunction() {
        super("QUOTENAME", Types.VARCHAR, 1, 2, new QuoteNameFunction());
    }
}
