package SolnoFen;

/** EXP(x): e to the power x. */
public class ExpFunction extends MathFunction
{
    public ExpFunction() {
        super("EXP", Math::exp);
    }
}
