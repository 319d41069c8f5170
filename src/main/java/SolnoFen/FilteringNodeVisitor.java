/*
 * Applies a shared list of query filters to query blocks during traversal. The visitor accepts
 * visitable nodes and any query block, and visit passes each one to visitNode. visitNode recurses
 * through both sides of compound blocks and runs a FilterApplier on each leaf block.
 */
package SolnoFen;

import java.util.List;

/**
 * Extension of {@link QueryNodeVisitor} that applies the given filters to every
 * query block, descending into both sides of compound query blocks.
 */
final class FilteringNodeVisitor extends QueryNodeVisitor {
    private final List<QueryFilter> filters;

    public FilteringNodeVisitor(Statement queryReference, NameScope rootScope, List<Exception> errors, List<QueryFilter> filters) {
        super(queryReference, rootScope, errors);
        this.filters = filters;
    }

    @Override
    protected void visit(QueryNode node) {
        try {
            visitNode((QueryBlock)node, filters);
        } catch (Exception e) {
            // Failures are added to the inherited error list instead of being thrown, so one bad
            // block does not stop the traversal.
            errors.add(e);
        }
    }

    @Override
    protected boolean accepts(QueryNode node) {
        return isVisitable(node) || node instanceof QueryBlock;
    }

    private static QueryBlock visitNode(QueryBlock node, List<QueryFilter> filters) throws Exception {
        if (node instanceof CompoundQueryBlock) {
            CompoundQueryBlock joinNode = (CompoundQueryBlock)node;
            QueryBlock leftNode = joinNode.getLeft();
            QueryBlock rightNode = joinNode.getRight();
            visitNode(leftNode, filters);
            visitNode(rightNode, filters);
        } else {
            new FilterApplier(filters).apply(new QueryBlockHolder(node));
            return (JoinNode)node;
        }
        return node;
    }
}
