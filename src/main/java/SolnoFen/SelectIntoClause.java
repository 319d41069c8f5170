package SolnoFen;

/**
 * The INTO target of SELECT ... INTO target FROM ...: the target as a table name (an export URL
 * such as "csv://URI=/tmp/out.csv" is written as one quoted name) and the SELECT without it.
 */
public class SelectIntoClause
{
    private final FromSource target;
    private final QueryBlock query;

    public SelectIntoClause(FromSource target, QueryBlock query) {
        this.target = target;
        this.query = query;
    }

    public FromSource getTarget() {
        return target;
    }

    /** The target as written when it is not a table name; null here, where it always is one. */
    public String getTargetText() {
        return null;
    }

    /** The query without its INTO. */
    public QueryBlock getSelectStatement() {
        QueryBlock copy = (QueryBlock) query.clone();
        copy.selectInto = null;
        return copy;
    }
}
