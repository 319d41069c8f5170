package SolnoFen;

/** A batch DELETE: DELETE FROM table SELECT ..., the rows whose keys match the SELECT's rows deleted. */
public class MergeQuery extends DeleteStatement {
    private QueryBlock queryTerm;

    public MergeQuery(BaseDialect dialect) {
        super(dialect);
    }

    /** The SELECT giving the rows to delete. */
    public QueryBlock getQueryTerm() {
        return queryTerm;
    }

    public void setQueryTerm(QueryBlock queryTerm) {
        this.queryTerm = queryTerm;
    }
}
