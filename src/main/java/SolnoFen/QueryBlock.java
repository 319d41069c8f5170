/*
 * Holds the parts of one SELECT block as mutable fields that rewrites and visitors read through
 * getters. getColumns, getTable and getCondition are overridden accessors that return the select
 * list, the FROM source and the WHERE. FROM is a chain of sources linked by getJoinTable, which
 * isJoin and findTable walk from the first source.
 */
package SolnoFen;

/** A SELECT block: select list, FROM with its joins, WHERE, GROUP BY and HAVING. */
public abstract class QueryBlock extends BaseExpression implements QueryNode {
    protected boolean distinct;
    /**
     * The lists start empty rather than null, so callers can iterate over them or add to them
     * without a null check.
     */
    protected ExpressionList<Expression2> selectList = new ExpressionList<Expression2>();
    /** SELECT ... INTO target, or null. */
    protected SelectIntoClause selectInto;
    protected FromSource from;
    /**
     * Null when the block has no WHERE; QueryBlockHolder writes this field directly to AND further
     * conditions onto it.
     */
    protected Expression2 where;
    protected ExpressionList<Expression2> groupBy = new ExpressionList<Expression2>();
    protected Expression2 having;
    protected ExpressionList<Expression2> orderBy = new ExpressionList<Expression2>();
    protected ExpressionList<Expression2> limit = new ExpressionList<Expression2>();

    public QueryBlock(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public ExpressionList<Expression2> getColumns() {
        return selectList;
    }

    public ExpressionList<Expression2> getSelectList() {
        return selectList;
    }

    public void setColumns(ExpressionList<Expression2> columns) {
        this.selectList = columns;
    }

    public FromSource getFrom() {
        return from;
    }

    public void setFrom(FromSource from) {
        this.from = from;
    }

    /** True when the FROM joins another table. */
    public boolean isJoin() {
        // A lone source has no join table, so this is false for a one-table block and also for a
        // block with no FROM.
        return getFrom() != null && getFrom().getJoinTable() != null;
    }

    /** The FROM table whose alias or name is name (case-insensitive), or null. */
    public FromSource findTable(String name) {
        // Both the alias and the table name are tried, so "o" finds a source aliased o and
        // "orders" finds the same source by its name. The first match in join order wins, and a
        // null name matches nothing.
        for (FromSource s = getFrom(); s != null; s = s.getJoinTable())
            if (name != null && (name.equalsIgnoreCase(s.getAlias()) || name.equalsIgnoreCase(s.getTableName()))) return s;
        return null;
    }

    @Override
    public FromSource getTable() {
        return from;
    }

    public Expression2 getWhere() {
        return where;
    }

    @Override
    public Expression2 getCondition() {
        return where;
    }

    public ExpressionList<Expression2> getGroupBy() {
        return groupBy;
    }

    public Expression2 getHaving() {
        return having;
    }

    public void setWhere(Expression2 where) {
        this.where = where;
    }

    public ExpressionList<Expression2> getOrderBy() {
        return orderBy;
    }

    /** The LIMIT and OFFSET values, empty when there are none. */
    public ExpressionList<Expression2> getLimit() {
        return limit;
    }

    public SelectIntoClause getSelectInto() {
        return selectInto;
    }
}
