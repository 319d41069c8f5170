/*
 * An immutable triple set once in the constructor; nothing here checks that the operator is one of
 * the listed symbols or that either operand is non-null.
 */
package SolnoFen;

/** The two operands of an arithmetic or concatenation operator (+ - * / % ||). */
public class BinaryArguments {
    private final String operator;
    private final Expression2 left;
    private final Expression2 right;

    public BinaryArguments(String operator, Expression2 left, Expression2 right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public String getOperator() {
        return operator;
    }

    public Expression2 getLeft() {
        return left;
    }

    public Expression2 getRight() {
        return right;
    }
}
