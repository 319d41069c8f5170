/*
 * Picks a result type for two TypedValues and computes in it, with checks in a fixed order: NULL,
 * text joining, bitwise AND, zero divisor, whole numbers, decimals, doubles. Both operands are
 * parsed into BigDecimal first, so booleans, numbers and numeric text share one arithmetic, and
 * isWhole decides whether the exact long path applies.
 */
package SolnoFen;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The operators of a binary expression: || + - * / % &. evaluate applies one to two values. A
 * NULL operand gives NULL. || joins texts, and so does + when either side is text. Whole numbers
 * give a whole number (/ excepted), a decimal operand a decimal, anything else a double; text
 * that reads as a number counts as that number.
 */
public enum BinaryOperator
{
    CONCAT, PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, BitwiseAND;

    public TypedValue evaluate(TypedValue left, TypedValue right) throws CoreException {
        if (left.getType() == ValueType.NULL || right.getType() == ValueType.NULL) return new TypedValue(ValueType.NULL, null);
        if (this == CONCAT || (this == PLUS && (left.getType() == ValueType.STRING || right.getType() == ValueType.STRING))) {
            return new TypedValue(ValueType.STRING, left.asString("") + right.asString(""));
        }
        BigDecimal a = number(left), b = number(right);
        boolean whole = isWhole(left) && isWhole(right);
        // Reached before the zero check; longValue drops any fraction, so 5.9 & 3 gives LONG 1.
        if (this == BitwiseAND) return new TypedValue(ValueType.LONG, a.longValue() & b.longValue());
        // Checked on the parsed BigDecimal, so a divisor of 0.0 or the text "0" is refused too.
        if ((this == DIVIDE || this == MODULUS) && b.signum() == 0) {
            throw ErrorFactory.create("Function", "Division by zero.");
        }
        // Exact long arithmetic; an overflow, or whole text too big for a long, falls back to
        // DECIMAL, e.g. Long.MAX_VALUE + 1 gives 9223372036854775808.
        if (whole && this != DIVIDE) {
            try {
                long x = a.longValueExact(), y = b.longValueExact();
                long r = this == PLUS ? Math.addExact(x, y) : this == MINUS ? Math.subtractExact(x, y)
                    : this == MULTIPLY ? Math.multiplyExact(x, y) : x % y;
                return new TypedValue(ValueType.LONG, r);
            } catch (ArithmeticException e) {
                return new TypedValue(ValueType.DECIMAL, this == PLUS ? a.add(b) : this == MINUS ? a.subtract(b)
                    : this == MULTIPLY ? a.multiply(b) : a.remainder(b));
            }
        }
        // Division of whole numbers comes here or below: 7 / 2 on INTEGERs gives DOUBLE 3.5, while
        // a DECIMAL operand divides to 16 significant digits (DECIMAL64).
        if (left.getType() == ValueType.DECIMAL || right.getType() == ValueType.DECIMAL) {
            BigDecimal r = this == PLUS ? a.add(b) : this == MINUS ? a.subtract(b)
                : this == MULTIPLY ? a.multiply(b) : this == DIVIDE ? a.divide(b, MathContext.DECIMAL64) : a.remainder(b);
            return new TypedValue(ValueType.DECIMAL, r);
        }
        double x = a.doubleValue(), y = b.doubleValue();
        double r = this == PLUS ? x + y : this == MINUS ? x - y
            : this == MULTIPLY ? x * y : this == DIVIDE ? x / y : x % y;
        return new TypedValue(ValueType.DOUBLE, r);
    }

    private static boolean isWhole(TypedValue v) {
        // A sign and surrounding spaces are allowed, so " -42 " counts as whole, but "4.0" does
        // not.
        return v.getType() == ValueType.INTEGER || v.getType() == ValueType.LONG
            || (v.getType() == ValueType.STRING && v.asString("").trim().matches("[-+]?\\d+"));
    }

    private static BigDecimal number(TypedValue v) throws CoreException {
        // A boolean reads as 1 or 0; every other type is parsed from its text.
        if (v.getType() == ValueType.BOOLEAN) return (Boolean) v.getValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        try {
            return new BigDecimal(v.asString("").trim());
        } catch (NumberFormatException e) {
            throw ErrorFactory.create("Function", "The value {0} is not a numeric.", new Object[] {v.getValue()});
        }
    }
}
