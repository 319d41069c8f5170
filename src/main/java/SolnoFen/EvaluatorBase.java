package SolnoFen;

/**
 * An evaluator that says the type of what it computes.
 */
public abstract class EvaluatorBase implements Evaluator
{
    public abstract DataType getResultType(EvaluationContext context) throws Exception;
}
