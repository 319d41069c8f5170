package SolnoFen;

/**
 * A node that hands itself to an ExpressionVisitor.
 */
public interface VisitableNode
{
    void accept(ExpressionVisitor visitor) throws Exception;
}
