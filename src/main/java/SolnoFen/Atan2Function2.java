package SolnoFen;

/** ATAN2(y, x): the angle of the point (x, y) in radians. */
public class Atan2Function2 extends Atan2Function
{
    public Atan2Function2() {
        super("ATAN2");
    }
}
