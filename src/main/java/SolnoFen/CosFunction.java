package SolnoFen;

/** COS(x): the cosine of x radians. */
public class CosFunction extends MathFunction
{
    public CosFunction() {
        super("COS", Math::cos);
    }
}
