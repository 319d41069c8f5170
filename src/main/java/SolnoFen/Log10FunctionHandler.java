/*
 * Matches calls named LOG10 with exactly one argument, with names compared by textEquals, and
 * rewrites them as LOG with a literal 10 placed before the argument.
 */
package SolnoFen;

class Log10FunctionHandler implements FunctionTranslator {
	private static String functionName = "LOG10";
	
	public boolean canTranslate(Expression expr) {
		if( !(expr instanceof FunctionCall) )
			return false;
		FunctionCall oCall = (FunctionCall) expr;
		if(StringUtils.textEquals(functionName, oCall.getName())
				&& oCall.getArguments().size() == 1)
		{
			return true;
		}		
		return false;
	}

	public Expression2 translate(Expression expr) throws Exception {
		// LOG10(arg) is rewritten as LOG(10, arg).
		FunctionCall	oCall = (FunctionCall) expr;
		ExpressionList oParams = new ExpressionList<>();
		oParams.add(new ColumnExpression(SqlType.NUMBER, "10"));
		oParams.add(oCall.getArguments().get(0));
		if(oCall.hasQualifier())
			return new FunctionCall("LOG", oCall.getQualifier(), oParams);
		return new FunctionCall("LOG", oParams);
	}

}
