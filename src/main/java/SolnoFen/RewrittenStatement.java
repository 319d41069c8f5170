package SolnoFen;

/** A copy of an INSERT to rewrite (its columns given new values), leaving the original as it was. */
public class RewrittenStatement
{
    private final InsertStatement statement;

    public RewrittenStatement(InsertStatement original) {
        this.statement = new InsertStatement(original.getDialect());
        this.statement.setTable(original.getTable());
        this.statement.setColumns(original.getColumns());
        this.statement.setQuery(original.getQuery());
    }

    public InsertStatement getStatement() {
        return this.statement;
    }

    /** The columns and values the statement writes: the statement itself. */
    public InsertStatement getBlock() {
        return this.statement;
    }
}
