/*
 * Evaluates two child evaluators against the same context and rows, converts each result to a
 * boolean through the context's converter, and combines them with AND or OR into a boxed Boolean
 * whose declared type is always BOOLEAN.
 */
package SolnoFen;

/**
 * Evaluates both operands and combines their boolean values with AND or OR.
 */
final class BooleanLogicExpression extends EvaluatorBase {
  private final Evaluator left;
  private final Evaluator right;
  private final LogicalOperator op;
   
  public BooleanLogicExpression(
      Evaluator leftOperand,
      LogicalOperator op,
      Evaluator rightOperand) {
    this.left = leftOperand;
    this.op = op;
    this.right = rightOperand;
  }

  public Object evaluate(EvaluationContext context, ResultSource intermediateRows) throws Exception {
    // Both operands are evaluated before the operator is looked at, so the right side always runs,
    // and any exception it throws still surfaces, even when the left value alone would decide the
    // result.
    Object leftValue = left.evaluate(context, intermediateRows);
    Object rightValue = right.evaluate(context, intermediateRows);
    
    // Any operator other than And is treated as OR; each value is converted with false passed as
    // the second argument.
    if(op == LogicalOperator.And)
    	return Boolean.valueOf(context.getConverter().toBoolean(leftValue, false)
        	&& context.getConverter().toBoolean(rightValue, false));
    else
    	return Boolean.valueOf(context.getConverter().toBoolean(leftValue, false)
            || context.getConverter().toBoolean(rightValue, false)); 
  }

  public DataType getResultType( EvaluationContext context) throws Exception {
    return DataType.BOOLEAN;
  }
}
