package SolnoFen;

/** SQRT(x): the square root. */
public class SqrtFunction extends MathFunction
{
    public SqrtFunction() {
        super("SQRT", Math::sqrt);
    }
}
