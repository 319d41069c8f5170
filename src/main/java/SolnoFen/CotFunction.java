package SolnoFen;

/** COT(x): the cotangent of x radians. */
public class CotFunction extends MathFunction
{
    public CotFunction() {
        super("COT", x -> 1 / Math.tan(x));
    }
}
