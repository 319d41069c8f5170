package SolnoFen;

/** An ExpressionTransform of function calls under the names translate and canTranslate. */
interface FunctionTranslator extends ExpressionTransform {
    Expression2 translate(Expression expr) throws Exception;

    boolean canTranslate(Expression expr);

    @Override
    default Expression2 rewrite(Expression expr) throws Exception {
        return translate(expr);
    }

    @Override
    default boolean canRewrite(Expression expr) {
        return canTranslate(expr);
    }
}
