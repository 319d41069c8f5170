/*
 * Parses a short arithmetic text into a tree, then computes it bottom up. Each node is either a
 * constant leaf or an operator with two children. The private Reader reads the text once by
 * recursive descent, with one method per precedence level: sum calls product, product calls unary,
 * unary calls primary, and parentheses recurse back into sum.
 */
package SolnoFen;

/**
 * An expression written as text: numbers, 'quoted text' ('' for a quote), NULL, parentheses,
 * unary minus, * / % before + - || &. parse reads it once; evaluate computes it.
 */
public class ScriptExpression
{
    /**
     * A leaf holds only constant; an inner node holds op, left and right, with constant null.
     */
    private final TypedValue constant;
    private final BinaryOperator op;
    private final ScriptExpression left;
    private final ScriptExpression right;

    private ScriptExpression(TypedValue constant, BinaryOperator op, ScriptExpression left, ScriptExpression right) {
        this.constant = constant;
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public static ScriptExpression parse(String text) throws ScriptSyntaxException {
        Reader r = new Reader(text);
        ScriptExpression e = r.sum();
        // Text left after the longest expression is an error, as the second number of "1 2" is at
        // position 3.
        if (r.more()) throw r.error();
        return e;
    }

    /** The value; the context is where names would be looked up, and this grammar has none. */
    public Object evaluate(Object context) throws CoreException {
        return value().getValue();
    }

    private TypedValue value() throws CoreException {
        return constant != null ? constant : op.evaluate(left.value(), right.value());
    }

    private static final class Reader
    {
        private final String text;
        /**
         * Index of the next unread character; more() also moves it past whitespace.
         */
        private int pos;

        Reader(String text) { this.text = text; }

        boolean more() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
            return pos < text.length();
        }

        ScriptSyntaxException error() {
            return new ScriptSyntaxException("Unexpected text at position " + (pos + 1) + ".", pos + 1);
        }

        /** The operator at the reading position among ops, consumed; null if none. */
        BinaryOperator take(String ops) {
            if (!more()) return null;
            if (ops.contains("|") && text.startsWith("||", pos)) { pos += 2; return BinaryOperator.CONCAT; }
            char c = text.charAt(pos);
            // A lone '|' is no operator, so the caller stops there and parse reports it as
            // unexpected text.
            if (c == '|' || ops.indexOf(c) < 0) return null;
            pos++;
            switch (c) {
                case '+': return BinaryOperator.PLUS;
                case '-': return BinaryOperator.MINUS;
                case '*': return BinaryOperator.MULTIPLY;
                case '/': return BinaryOperator.DIVIDE;
                case '%': return BinaryOperator.MODULUS;
                default: return BinaryOperator.BitwiseAND;
            }
        }

        ScriptExpression sum() throws ScriptSyntaxException {
            ScriptExpression e = product();
            // The loop nests to the left, so 8-3-2 is (8-3)-2 = 3, and 1+2*3 is 1+(2*3) = 7
            // because product runs first.
            for (BinaryOperator o; (o = take("+-|&")) != null; ) e = new ScriptExpression(null, o, e, product());
            return e;
        }

        ScriptExpression product() throws ScriptSyntaxException {
            ScriptExpression e = unary();
            for (BinaryOperator o; (o = take("*/%")) != null; ) e = new ScriptExpression(null, o, e, unary());
            return e;
        }

        ScriptExpression unary() throws ScriptSyntaxException {
            // Unary minus becomes 0 minus its operand and binds tighter than *, so -2*3 parses as
            // (0-2)*3.
            if (take("-") != null) return new ScriptExpression(null, BinaryOperator.MINUS, constant(ValueType.LONG, 0L), unary());
            return primary();
        }

        ScriptExpression primary() throws ScriptSyntaxException {
            if (!more()) throw error();
            char c = text.charAt(pos);
            if (c == '(') {
                pos++;
                ScriptExpression e = sum();
                if (!more() || text.charAt(pos) != ')') throw error();
                pos++;
                return e;
            }
            if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                for (pos++; ; pos++) {
                    if (pos >= text.length()) throw error();
                    if (text.charAt(pos) == '\'') {
                        // A doubled quote adds one quote and skips the second, so 'it''s' reads as
                        // it's; a missing closing quote is an error.
                        if (!text.startsWith("''", pos)) break;
                        pos++;
                    }
                    sb.append(text.charAt(pos));
                }
                pos++;
                return constant(ValueType.STRING, sb.toString());
            }
            // Takes a run of letters, digits and dots; an empty run, as at ')' or '*', becomes an
            // error below.
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            String word = text.substring(start, pos);
            if (word.equalsIgnoreCase("NULL")) return constant(ValueType.NULL, null);
            try {
                if (word.matches("\\d+")) return constant(ValueType.LONG, Long.parseLong(word));
                // Forms like .5 and 5. read as doubles; a word such as 1e5 matches neither and
                // falls through.
                if (word.matches("\\d*\\.\\d+|\\d+\\.\\d*")) return constant(ValueType.DOUBLE, Double.parseDouble(word));
            } catch (NumberFormatException e) {
                // too long for a whole number: an error below
            }
            // The error points at the word's start, as it does for a digit run too long for a
            // long.
            pos = start;
            throw error();
        }

        static ScriptExpression constant(ValueType type, Object value) {
            return new ScriptExpression(new TypedValue(type, value), null, null, null);
        }
    }
}
