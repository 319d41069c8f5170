package SolnoFen;

/** LEAST: the smallest argument as judged by the context comparator. */
public class LeastFunction extends GreatestFunction2
{
    public LeastFunction() {
        super("LEAST", ComparisonType.SMALLER);
    }
}
