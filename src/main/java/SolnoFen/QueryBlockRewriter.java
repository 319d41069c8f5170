package SolnoFen;

import java.util.List;

/** Runs a rule's visitor over a query block and the blocks in it; what it throws is recorded in errors. */
class QueryBlockRewriter {
    private final ExpressionVisitor visitor;
    private final List<Exception> errors;

    public QueryBlockRewriter(ExpressionVisitor visitor, List<Exception> errors) {
        this.visitor = visitor;
        this.errors = errors;
    }

    /** The block, rewritten in place; context is the rule's own. */
    public QueryBlock rewrite(QueryBlock block, RuleContext context) {
        try {
            visitor.visit(block);
        } catch (Exception e) {
            errors.add(e);
        }
        return block;
    }
}
