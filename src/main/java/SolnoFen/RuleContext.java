package SolnoFen;

import java.util.List;

/**
 * What one rewrite runs with: its rule and the names it gives. The scope (may be null) and errors
 * it is made with stay the rule's.
 */
class RuleContext {
    private final RuleType type;
    private int aliases;

    public RuleContext(RuleType type, NameScope scope, List<Exception> errors) {
        this.type = type;
    }

    public RuleType getType() {
        return type;
    }

    /** A new source alias, unique within this context: SQ1, SQ2, ... */
    public String newAlias() {
        return "SQ" + (++aliases);
    }
}
