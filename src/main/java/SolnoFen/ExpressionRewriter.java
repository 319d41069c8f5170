/*
 * Base class that walks an expression tree and rebuilds only the nodes a subclass hook changes.
 * rewriteAndCheck stores the input and the result; rewriteExpression sends value expressions to
 * rewriteNode and boolean ones to rewriteCriteria, and rewriteNode dispatches by node kind to
 * hooks that return their input by default. A change is detected by reference, so a hook must
 * return the same object to mean unchanged. mode records the context: the first call fixes COLUMNS
 * or CRITERIA, and function arguments are rewritten under FORMULA.
 */
package SolnoFen;

/**
 * Defines a general rewriting of an expression tree.
 * 
 *
 */
abstract class ExpressionRewriter
{

	/**
	 * Defines a mode of this instance. The mode can be NONE, criteria, columns, or formula.
	 *  
	 */
	public enum Mode
	{
		/**
		 * NONE means no rewrite has fixed a context yet; rewriteExpression replaces it on first
		 * use.
		 */
		NONE,
		COLUMNS,
		FORMULA,
		CRITERIA;
	}
	
	/**
	 * The expression passed to the latest rewriteAndCheck, visible to subclasses while their hooks
	 * run.
	 */
	protected Expression2 aboutToRewriteExpression;
	protected Mode mode = Mode.NONE;
	private Expression2 resultFromRewrite;
	
	protected ExpressionRewriter()
	{
	}
	
	/**
	 * Rewrites the argument and keeps the rewritten expression.
	 * @param inputExpression the expression to be rewritten.
	 * @return true if the rewritten expression differs from the input.
	 * @throws Exception failed to rewrite the expression.
	 */
	protected boolean rewriteAndCheck(Expression2 inputExpression) throws Exception
	{
		this.aboutToRewriteExpression = inputExpression;
		this.resultFromRewrite = rewriteExpression(this.aboutToRewriteExpression);
		
		// A reference comparison, so an equal but newly built tree still counts as changed.
		return (!(this.resultFromRewrite == this.aboutToRewriteExpression));
	}
	
	/**
	 * Returns the rewritten expression.
	 * @return the rewritten expression.
	 */
	protected Expression2 getResult()
	{
		return this.resultFromRewrite;
	}
	
	protected Expression2 rewriteExpression(Expression2 inputExpression) throws Exception
	{
		Expression2 result = inputExpression;
		if (inputExpression instanceof Expression)
		{
			// The mode is set only while still NONE, so the outermost expression's kind decides
			// COLUMNS or CRITERIA and later calls keep it.
			if (this.mode == Mode.NONE)
			{
				this.mode = Mode.COLUMNS;
			}
			result = rewriteNode((Expression) inputExpression);
		}
		else if (inputExpression instanceof BooleanExpression)
		{
			if (this.mode == Mode.NONE)
			{
				this.mode = Mode.CRITERIA;
			}
			result = rewriteCriteria((BooleanExpression) inputExpression);
		}
		// Inputs that are neither Expression nor BooleanExpression come back unchanged.
		return result;
	}
	
	protected Expression rewriteNode(Expression inputNode) throws Exception
	{
		Expression result = inputNode;
		if (inputNode instanceof ColumnReference)
		{
			result = rewriteColumn((ColumnReference) inputNode);
		}
		else if (inputNode instanceof FunctionCall)
		{
			result = rewriteFunction((FunctionCall) inputNode);
		}
		else if (inputNode instanceof FunctionExpression)
		{
			result = rewriteComparison((FunctionExpression) inputNode);
		}
		else if (inputNode instanceof ColumnExpr)
		{
			result = rewriteNull((ColumnExpr) inputNode);
		}
		else if (inputNode instanceof NullableMarker)
		{
			result = rewriteLiteral((NullableMarker) inputNode);
		}
		
		// Node kinds not listed above are returned as they are.
		return result;
	}
	
	protected Expression rewriteColumn(ColumnReference inputNode) throws Exception
	{
		return inputNode;
	}
	
	protected Expression rewriteFunction(FunctionCall inputNode) throws Exception
	{
	    ExpressionList newParams = new ExpressionList();
		Mode currentMode = this.mode;
		// Arguments are rewritten under FORMULA so hooks can tell a nested argument from a
		// top-level item; the outer mode is restored afterwards.
		this.mode = Mode.FORMULA;
		
		for (Expression2 oldParam : inputNode.getArguments())
		{
		    Expression2 newParam = rewriteExpression(oldParam);
		    newParams.add(newParam);
		}
		this.mode = currentMode;
		
		// A new FunctionCall is built even when no argument changed, so rewriteAndCheck reports a
		// change for every function call.
		return new FunctionCall(inputNode.getName(), inputNode.getLabel(), newParams, inputNode.hasLabel(), null);
	}

	protected Expression rewriteComparison(FunctionExpression inputNode) throws Exception
	{
		BinaryArguments oldArgs = inputNode.getOperands();
		BinaryArguments newArgs = oldArgs;
		
		Expression2 oldLeft = oldArgs.getLeft();
		Expression2 oldRight = oldArgs.getRight();
		Expression2 newLeft = rewriteExpression(oldLeft);
		Expression2 newRight = rewriteExpression(oldRight);
		
		// A new operand pair is built only when a side changed, and the node is rebuilt only then,
		// which keeps unchanged comparisons identical by reference.
		if (newLeft != oldLeft || newRight != oldRight)
		{
			// Create the new binary args.
			newArgs = new BinaryArguments(oldArgs.getOperator(), newLeft, newRight);
		}
		
		if (newArgs != oldArgs)
		{
			return new FunctionExpression(inputNode.getLabel(), newArgs);
		}
		return inputNode;
	}
	
	protected Expression rewriteLiteral(NullableMarker inputNode) throws Exception
	{
		return inputNode;
	}
	
	protected Expression rewriteNull(ColumnExpr inputNode) throws Exception
	{
		return inputNode;
	}
	
	protected BooleanExpression rewriteCriteria(BooleanExpression inputNode) throws Exception
	{
		// Only comparison expressions, comparison predicates and NOT are descended into; any other
		// boolean node is returned as is.
		if (inputNode instanceof ComparisonExpression)
		{
			ComparisonExpression oldCriteria = (ComparisonExpression) inputNode;
			
			Expression2 oldLeft = oldCriteria.getLeft();
			Expression2 newLeft = rewriteExpression(oldLeft);
			Expression2 oldRight = oldCriteria.getRight();
			Expression2 newRight = rewriteExpression(oldRight);
			
			if (newLeft != oldLeft || newRight != oldRight)
			{
				return new ComparisonExpression(newLeft, oldCriteria.getOperator(), newRight);
			}
		}
		else if (inputNode instanceof ComparisonPredicate)
		{
			ComparisonPredicate oldCriteria = (ComparisonPredicate) inputNode;
			Expression2 oldLeft = oldCriteria.getLeft();
			Expression2 newLeft = rewriteExpression(oldLeft);
			Expression2 oldRight = oldCriteria.getRight();
			Expression2 newRight = rewriteExpression(oldRight);
			
			if (newLeft != oldLeft || newRight != oldRight)
			{
				return new ComparisonPredicate(newLeft, oldCriteria.getOperator(),
				                               oldCriteria.getQuantifier(),
				                               newRight, oldCriteria.getEscape());
			}
		}
		else if (inputNode instanceof NotExpression)
		{
			NotExpression oldCriteria = (NotExpression) inputNode;
			
			Expression2 oldCriteriaInner = oldCriteria.getExpression();
			Expression2 newCriteriaInner = rewriteExpression(oldCriteriaInner);
			// The NOT is rebuilt only when its inner expression changed.
			if (newCriteriaInner != oldCriteriaInner)
				return new NotExpression(newCriteriaInner);
		}
		
		return inputNode;
			
	}
	
}
