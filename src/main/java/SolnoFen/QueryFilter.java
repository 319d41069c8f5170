package SolnoFen;

/** A condition every query block reading a table must add to its WHERE. */
public class QueryFilter {
    private final String table;
    private final Expression2 condition;

    public QueryFilter(String table, Expression2 condition) {
        this.table = table;
        this.condition = condition;
    }

    public String getTable() {
        return table;
    }

    public Expression2 getCondition() {
        return condition;
    }
}
