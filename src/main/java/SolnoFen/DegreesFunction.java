package SolnoFen;

/** DEGREES(x): x radians in degrees. */
public class DegreesFunction extends MathFunction
{
    public DegreesFunction() {
        super("DEGREES", Math::toDegrees);
    }
}
