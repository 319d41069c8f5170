package SolnoFen;

/** ASIN(x): the arc sine in radians. */
public class AsinFunction extends MathFunction
{
    public AsinFunction() {
        super("ASIN", Math::asin);
    }
}
