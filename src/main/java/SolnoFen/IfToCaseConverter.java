/*
 * Rewrites a function call named IF, matched case-insensitively, into a CASE call with the same
 * label and arguments, preceded by a null first argument. transform casts without checking, so
 * matches must hold first.
 */
package SolnoFen;

final class IfToCaseConverter implements ExpressionTransformer {
    @Override
    public Expression2 transform(Expression ex) throws Exception {
    	FunctionCall fc = (FunctionCall) ex;
    	ExpressionList<Expression2> parms = new ExpressionList<Expression2>();
    	parms.add(null);
    	for (Expression2 ce : fc.getArguments()) {
    		parms.add(ce);
    	}
    		
        return new FunctionCall("CASE", fc.getLabel(), parms);
    }

	@Override
    public boolean matches(Expression exp) {
        return exp instanceof FunctionCall && StringUtils.equalsIgnoreCase("IF", exp.getName());
    }
} // IfToCaseConverter
