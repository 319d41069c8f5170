package SolnoFen;

/** INSERT INTO table [(columns)] VALUES (values) or INSERT INTO table [(columns)] SELECT ... Each column is a ColumnReference whose source is its value; without a column list the names are null. */
public class InsertStatement extends TableStatement {
    private ExpressionList<Expression2> columns = new ExpressionList<Expression2>();
    private QueryBlock query;

    public InsertStatement(BaseDialect dialect) {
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

    /** The SELECT that gives the rows, or null for VALUES. */
    public QueryBlock getQuery() {
        return query;
    }

    public void setQuery(QueryBlock query) {
        this.query = query;
    }

    /** The insert's table. */
    public FromSource getFrom() {
        return getTable();
    }

    public void setFrom(FromSource table) {
        setTable(table);
    }

    public void setQueryBlock(QueryBlock query) {
        setQuery(query);
    }

    /** The columns with their values. */
    public ExpressionList<Expression2> getItems() {
        return getColumns();
    }

    /** The table the SELECT reads the rows from (a batch's memory table, TABLE#TEMP), or null. */
    public FromSource getTargetTable() {
        return query == null ? null : query.getFrom();
    }

    /** The VALUES rows, each the values in column order: the one row of the columns' values. */
    public ExpressionList<Expression2[]> getInsertValues() {
        Expression2[] row = new Expression2[columns.size()];
        for (int i = 0; i < row.length; i++)
            row[i] = ((Expression) columns.get(i)).getSource();
        ExpressionList<Expression2[]> rows = new ExpressionList<Expression2[]>();
        rows.add(row);
        return rows;
    }
}
