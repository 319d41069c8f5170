package SolnoFen;

import java.util.List;

/**
 * A rewrite of a statement's syntax tree, made in place where the rule matches. What goes wrong is
 * recorded in errors rather than thrown.
 */
abstract class RewriteRule {
    protected final NameScope scope;
    protected final List<Exception> errors;
    protected final RuleContext context;

    protected RewriteRule(RuleType type, NameScope scope, List<Exception> errors) {
        this.scope = scope;
        this.errors = errors;
        this.context = new RuleContext(type, scope, errors);
    }

    /** Applies the rule to the statement when it matches (true); where it rewrites is the rule's own choice. */
    public boolean rewrite(BaseExpression statement) {
        if (!matches(statement))
            return false;
        apply(statement);
        return true;
    }

    protected abstract void apply(BaseExpression expr);

    protected abstract boolean matches(BaseExpression expr);
}
