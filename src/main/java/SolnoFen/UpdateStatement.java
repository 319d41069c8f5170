package SolnoFen;

/** UPDATE table SET column = value, ... [WHERE condition]. Each assignment is a ColumnReference whose source is the value. */
public class UpdateStatement extends TableStatement {
    private ExpressionList<Expression2> columns = new ExpressionList<Expression2>();
    private Expression2 where;
    private QueryBlock sourceQuery;

    public UpdateStatement(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public ExpressionList<Expression2> getColumns() {
        return columns;
    }

    public void setColumns(ExpressionList<Expression2> columns) {
        this.columns = columns;
    }

    @Override
    public Expression2 getCondition() {
        return where;
    }

    public void setWhere(Expression2 where) {
        this.where = where;
    }

    /** The SELECT giving the rows of a batch UPDATE (UPDATE table SELECT ...), or null. */
    public QueryBlock getSourceQuery() {
        return sourceQuery;
    }

    public void setSourceQuery(QueryBlock sourceQuery) {
        this.sourceQuery = sourceQuery;
    }
}
