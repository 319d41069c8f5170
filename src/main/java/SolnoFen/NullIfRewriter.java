package SolnoFen;

/**
  * Rewrites the <code>NullIf()</code> function to CASE statements, possibly preserving alias name.
  */
final class NullIfRewriter implements ExpressionTransform {

    private static final String nullIfName = "NULLIF";
    
    /**
     * Rewrites NULLIF(a, b) as a CASE expression returning NULL when a equals b, else a.
     */
    @Override
    public Expression2 rewrite(Expression expression) throws Exception {
        Expression2 ex = null;
        // Expressions other than NULLIF are returned unchanged.
        if (!StringUtils.equalsIgnoreCase(nullIfName, expression.getName()))
            ex = expression;
        else {
            // case ... when ... then  ... else ... end
            FunctionCall fc = (FunctionCall)expression;
            ExpressionList list = new ExpressionList<>();
            // The null slot means the CASE has no operand, which gives CASE WHEN a = b THEN NULL
            // ELSE a END.
            list.add(null);
            list.add(new ComparisonPredicate(fc.getArguments().get(0), ComparisonOperator.EQUAL, fc.getArguments().get(1)));
            list.add(new ColumnExpression(SqlValue.nullValue()));
            list.add(fc.getArguments().get(0));
            // The alias is carried over, so the output column keeps its name.
            if (expression.hasAlias())
                ex = new FunctionCall("CASE", fc.getAlias(), list);
            else
                ex = new FunctionCall("CASE", list); 
        }
        
        return ex;
    }

    @Override
    public boolean canRewrite(Expression expression) {        
        boolean convertable = true;
        FunctionCall fc = null;
        if (!(expression instanceof FunctionCall)) {
            convertable = false;
        } else {
            fc = (FunctionCall)expression;
            convertable = StringUtils.equalsIgnoreCase(nullIfName, fc.getName()) && (2 == fc.getArguments().size());
        }
        
        return convertable;
    }
     
}
