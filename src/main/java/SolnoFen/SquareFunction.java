package SolnoFen;

/** SQUARE(x): x times x. */
public class SquareFunction extends MathFunction
{
    public SquareFunction() {
        super("SQUARE", x -> x * x);
    }
}
