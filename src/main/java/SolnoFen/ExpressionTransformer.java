/*
 * Lets an implementation supply only transform and matches, since rewrite and canRewrite forward
 * to them for callers of ExpressionTransform.
 */
package SolnoFen;

/** An ExpressionTransform under the names transform and matches. */
interface ExpressionTransformer extends ExpressionTransform {
    Expression2 transform(Expression expr) throws Exception;

    boolean matches(Expression expr);

    @Override
    default Expression2 rewrite(Expression expr) throws Exception {
        return transform(expr);
    }

    @Override
    default boolean canRewrite(Expression expr) {
        return matches(expr);
    }
}
