package SolnoFen;

/**
 * A statement node (SELECT block, INSERT, UPDATE, DELETE, MERGE, CALL, DDL, client commands). It
 * keeps the dialect it was parsed with, its SQL text and its bind parameters in order.
 */
public abstract class BaseExpression extends Expression2 {
    protected BaseDialect dialect;
    protected String sql;
    protected ExpressionList<ColumnExpression> parameters = new ExpressionList<ColumnExpression>();

    public BaseExpression(BaseDialect dialect) {
        this.dialect = dialect;
    }

    public abstract void accept(ExpressionVisitor visitor) throws Exception;

    @Override
    public Object clone() {
        return super.clone();
    }

    protected void copyFrom(BaseExpression source) {
        this.dialect = source.dialect;
        this.sql = source.sql;
        this.parameters = new ExpressionList<ColumnExpression>();
        this.parameters.addAll(source.parameters);
    }

    @Override
    protected void copyFrom(Expression2 source) {
        copyFrom((BaseExpression) source);
    }

    public BaseDialect getDialect() {
        return dialect;
    }

    public String getName() {
        return getTableName();
    }

    /** The text this statement was parsed from. */
    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public ExpressionList<ColumnExpression> getParameters() {
        return parameters;
    }

    /** The select list, or the assigned columns of INSERT and UPDATE. */
    public ExpressionList getColumns() {
        return new ExpressionList<Expression2>();
    }

    /** The WHERE or ON condition, or null. */
    public Expression2 getCondition() {
        return null;
    }

    /** The table the statement works on, or null. */
    public FromSource getTable() {
        return null;
    }

    public FromSource getDefaultSource() {
        return getTable();
    }

    public String getTableName() {
        FromSource table = getTable();
        return table == null ? null : table.getTableName();
    }

    /**
     * The column whose alias or name is name (case-insensitive), of the table qualifier when one
     * is given, or null.
     */
    public Expression findColumn(String qualifier, String name) {
        ColumnMatcher matcher = new ColumnMatcher();
        for (Object o : getColumns())
            if (o instanceof Expression && matcher.matches(qualifier, name, (Expression) o))
                return (Expression) o;
        return null;
    }
}
