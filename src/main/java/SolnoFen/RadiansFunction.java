package SolnoFen;

/** RADIANS(x): x degrees in radians. */
public class RadiansFunction extends MathFunction
{
    public RadiansFunction() {
        super("RADIANS", Math::toRadians);
    }
}
