package SolnoFen;

/** A named constant folded from an expression; getInner is the value. The parser builds none yet. */
public class ConstantExpression extends Expression {

    @Override
    public boolean isConstant() {
        return true;
    }
}
