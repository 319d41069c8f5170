package SolnoFen;

/** LOG10(x): the base-10 logarithm. */
public class Log10Function extends MathFunction
{
    public Log10Function() {
        super("LOG10", Math::log10);
    }
}
