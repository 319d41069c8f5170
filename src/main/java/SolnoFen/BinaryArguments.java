package SolnoFen;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Applies a binary operator to two values. A NULL operand gives NULL. || joins texts, and so does
 * + when either side is text. Whole numbers give a whole number (/ excepted), a decimal operand
 * a decimal, anything else a double; text that reads as a number counts as that number.
 */
public class BinaryArguments
{
    public static TypedValue evaluate(BinaryOperator op, TypedValue left, TypedValue right) throws CoreException {
        if (left.getType() == ValueType.NULL || right.getType() == ValueType.NULL) return new TypedValue(ValueType.NULL, null);
        if (op == BinaryOperator.CONCAT || (op == BinaryOperator.PLUS && (left.getType() == ValueType.STRING || right.getType() == ValueType.STRING))) {
            return new TypedValue(ValueType.STRING, left.asString("") + right.asString(""));
        }
        BigDecimal a = number(left), b = number(right);
        boolean whole = isWhole(left) && isWhole(right);
        if (op == BinaryOperator.BitwiseAND) return new TypedValue(ValueType.LONG, a.longValue() & b.longValue());
        if ((op == BinaryOperator.DIVIDE || op == BinaryOperator.MODULUS) && b.signum() == 0) {
            throw ErrorFactory.create("Function", "Division by zero.");
        }
        if (whole && op != BinaryOperator.DIVIDE) {
            long x = a.longValue(), y = b.longValue();
            long r = op == BinaryOperator.PLUS ? x + y : op == BinaryOperator.MINUS ? x - y : op == BinaryOperator.MULTIPLY ? x * y : x % y;
            return new TypedValue(ValueType.LONG, r);
        }
        if (left.getType() == ValueType.DECIMAL || right.getType() == ValueType.DECIMAL) {
            BigDecimal r = op == BinaryOperator.PLUS ? a.add(b) : op == BinaryOperator.MINUS ? a.subtract(b)
                : op == BinaryOperator.MULTIPLY ? a.multiply(b) : op == BinaryOperator.DIVIDE ? a.divide(b, MathContext.DECIMAL64) : a.remainder(b);
            return new TypedValue(ValueType.DECIMAL, r);
        }
        double x = a.doubleValue(), y = b.doubleValue();
        double r = op == BinaryOperator.PLUS ? x + y : op == BinaryOperator.MINUS ? x - y
            : op == BinaryOperator.MULTIPLY ? x * y : op == BinaryOperator.DIVIDE ? x / y : x % y;
        return new TypedValue(ValueType.DOUBLE, r);
    }

    private static boolean isWhole(TypedValue v) {
        return v.getType() == ValueType.INTEGER || v.getType() == ValueType.LONG
            || (v.getType() == ValueType.STRING && v.asString("").trim().matches("[-+]?\\d+"));
    }

    private static BigDecimal number(TypedValue v) throws CoreException {
        if (v.getType() == ValueType.BOOLEAN) return (Boolean) v.getValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        try {
            return new BigDecimal(v.asString("").trim());
        } catch (NumberFormatException e) {
            throw ErrorFactory.create("Function", "The value {0} is not a numeric.", new Object[] {v.getValue()});
        }
    }
}
