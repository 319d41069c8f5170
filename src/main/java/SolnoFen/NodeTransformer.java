/*
 * Matches, tests and replaces FromSource nodes within a given TransformContext.
 */
package SolnoFen;

public interface NodeTransformer {
	boolean isMatch(FromSource node, TransformContext context);
	boolean isReplaceable(FromSource node, TransformContext context);
	FromSource transform(FromSource node, TransformContext context);	
}
