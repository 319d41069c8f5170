package SolnoFen;

import java.util.List;

/**
 * Visits the query blocks of a statement, each before those nested in it (FROM subqueries,
 * subqueries in conditions), handing those it accepts to visit. The two sides of a compound block
 * are left to the visit of the compound block.
 */
abstract class QueryNodeVisitor {
    protected final Statement statement;
    protected final NameScope scope;
    protected final List<Exception> errors;

    protected QueryNodeVisitor(Statement statement, NameScope scope, List<Exception> errors) {
        this.statement = statement;
        this.scope = scope;
        this.errors = errors;
    }

    public void run() {
        walk(statement.getExpression(), false);
    }

    private void walk(Expression2 node, boolean side) {
        if (!side && node instanceof QueryNode && accepts((QueryNode) node))
            visit((QueryNode) node);
        if (node != null)
            for (Expression2 child : ExpressionWalker.children(node))
                walk(child, node instanceof CompoundQueryBlock);
    }

    protected abstract void visit(QueryNode node);

    protected boolean accepts(QueryNode node) {
        return isVisitable(node);
    }

    /** A block that reads from a source. */
    protected boolean isVisitable(QueryNode node) {
        return node instanceof QueryBlock && ((QueryBlock) node).getFrom() != null;
    }
}
