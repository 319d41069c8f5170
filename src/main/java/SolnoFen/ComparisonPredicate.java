/*
 * Evaluates a comparison of two expressions against a row. Both sides are evaluated, and a null on
 * either side yields null. LIKE and NOT LIKE are tested by turning the pattern into a
 * case-insensitive regular expression. The other operators are decided by the sign ValueComparator
 * returns.
 */
package SolnoFen;

/**
 * left op right. A quantifier (ANY, ALL, SOME) puts a subquery on the right; an escape goes with
 * LIKE.
 */
public class ComparisonPredicate extends BooleanExpression {
    private Expression2 left;
    private final ComparisonOperator operator;
    private final String quantifier;
    private Expression2 right;
    private final Expression2 escape;

    public ComparisonPredicate(Expression2 left, ComparisonOperator operator, Expression2 right) {
        this(left, operator, null, right, null);
    }

    public ComparisonPredicate(Expression2 left, ComparisonOperator operator, String quantifier, Expression2 right) {
        this(left, operator, quantifier, right, null);
    }

    public ComparisonPredicate(Expression2 left, ComparisonOperator operator, String quantifier, Expression2 right, Expression2 escape) {
        this.left = left;
        this.operator = operator;
        this.quantifier = quantifier;
        this.right = right;
        this.escape = escape;
    }

    public Expression2 getLeft() {
        return left;
    }

    public Expression2 getRight() {
        return right;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public String getQuantifier() {
        return quantifier;
    }

    public Expression2 getEscape() {
        return escape;
    }

    /** Compares the two sides' values; a null side makes the comparison null (unknown). */
    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        // Both sides are evaluated before the null check, so an exception from either side
        // propagates even when the other side is null.
        Object l = getLeft().evaluate(context, row), r = getRight().evaluate(context, row);
        // NOT LIKE also yields null here, not true.
        if (l == null || r == null) return null;
        if (getOperator() == ComparisonOperator.LIKE || getOperator() == ComparisonOperator.NOT_LIKE) {
            Object e = getEscape() == null ? null : getEscape().evaluate(context, row);
            // Only the first character of the escape value is used, and an empty escape means
            // none; with escape "!", the pattern "10!%" matches only "10%".
            boolean like = like(l.toString(), r.toString(), e == null || e.toString().isEmpty() ? null : e.toString().charAt(0));
            return getOperator() == ComparisonOperator.LIKE ? like : !like;
        }
        // Only the sign of c matters, read against the operator below.
        int c = new ValueComparator().compare(l, r);
        switch (getOperator()) {
            case EQUAL: return c == 0;
            case NOT_EQUAL: return c != 0;
            case LESS: return c < 0;
            case LESS_EQUAL: return c <= 0;
            case GREATER: return c > 0;
            // This default covers GREATER_EQUAL; LIKE and NOT LIKE have already returned above.
            default: return c >= 0;
        }
    }

    /** Whether text matches a LIKE pattern (% any text, _ one character), ignoring case. */
    static boolean like(String text, String pattern) {
        return like(text, pattern, null);
    }

    /** Whether text matches a LIKE pattern in which esc, if given, makes the next character literal, ignoring case. */
    private static boolean like(String text, String pattern, Character esc) {
        // Each literal character is quoted on its own, so regex metacharacters such as '.' or '('
        // in the pattern match only themselves.
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // An escape character in the last position has nothing to escape, so it falls through
            // and is handled like any other character; for example, with escape "!" the pattern
            // "a!" matches "a!".
            if (esc != null && ch == esc && i + 1 < pattern.length()) regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else if (ch == '%') regex.append(".*");
            else if (ch == '_') regex.append('.');
            else regex.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
        }
        // matches() requires the whole text to fit the pattern: "a_c%" becomes a, any one
        // character, c, then anything, so it matches "ABCdef". DOTALL lets % and _ also cover line
        // breaks.
        return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(text).matches();
    }
}
