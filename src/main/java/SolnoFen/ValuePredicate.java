package SolnoFen;

/**
 * Tests a pair of expressions.
 */
interface ValuePredicate {

    /**
     * Returns true if the specified expressions match.
     */
    boolean matches(Expression composite, Expression left);
}
