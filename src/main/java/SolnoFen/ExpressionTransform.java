package SolnoFen;

/** A rewrite of one node of an expression: canRewrite tells whether rewrite applies to it. */
interface ExpressionTransform {
    Expression2 rewrite(Expression expr) throws Exception;

    boolean canRewrite(Expression expr);
}
