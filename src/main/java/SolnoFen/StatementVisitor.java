/*
 * Declares a callback that receives a node together with a comparison predicate.
 */
package SolnoFen;

public interface StatementVisitor {

	void visitNode(Node node, ComparisonPredicate predicate) throws Exception;
}
