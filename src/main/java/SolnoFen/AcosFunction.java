package SolnoFen;

/** ACOS(x): the arc cosine in radians. */
public class AcosFunction extends MathFunction
{
    public AcosFunction() {
        super("ACOS", Math::acos);
    }
}
