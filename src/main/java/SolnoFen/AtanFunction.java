package SolnoFen;

/** ATAN(x): the arc tangent in radians. */
public class AtanFunction extends MathFunction
{
    public AtanFunction() {
        super("ATAN", Math::atan);
    }
}
