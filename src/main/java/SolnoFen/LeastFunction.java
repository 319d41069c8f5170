package SolnoFen;

/** LEAST: the smallest argument as judged by the context comparator. */
public class LeastFunction extends GreatestFunction
{
    public LeastFunction() {
        super("LEAST", ComparisonType.SMALLER);
    }
}
