package SolnoFen;

/**
 * Something the program computes itself from the current row of a result.
 */
public interface Evaluator
{
    Object evaluate(EvaluationContext context, ResultSource row) throws Exception;
}
