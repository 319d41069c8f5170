package SolnoFen;

/**
 * A source of rows in FROM, USING or a statement target: a table (catalog.schema.table), a
 * subquery or a table function, with its alias. Joined sources hang off it as a chain: each has
 * a join type, the joined source and the ON condition.
 */
public class FromSource implements JoinSpec {
    private String catalog;
    private String schema;
    private String table;
    private String alias;
    private QueryBlock subquery;
    private ExpressionList<Expression2> arguments;
    private String joinType;
    private FromSource joinTable;
    private Expression2 joinCondition;
    /** The parts of the name that were typed in quotes, which the SQL writer writes in quotes. */
    private final java.util.Set<String> quoted = new java.util.HashSet<String>();

    public FromSource(String table) {
        this(null, null, table, null);
    }

    public FromSource(String catalog, String schema, String table) {
        this(catalog, schema, table, null);
    }

    public FromSource(String catalog, String schema, String table, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.alias = alias;
    }

    public FromSource(QueryBlock subquery, String alias) {
        this.subquery = subquery;
        this.alias = alias;
    }

    /** A table function: name(arguments). */
    public FromSource(String name, ExpressionList<Expression2> arguments, String alias) {
        this.table = name;
        this.arguments = arguments;
        this.alias = alias;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getDatabase() {
        return catalog;
    }

    /** The schema (the database part below the catalog). */
    public String getDatabaseName() {
        return schema;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return table;
    }

    public String getTable() {
        return table;
    }

    public String getName() {
        return table;
    }

    /** A part of the name typed in quotes, written in quotes (Dialect). */
    public void setQuoted(String part) {
        quoted.add(part);
    }

    public boolean isQuoted(String part) {
        return quoted.contains(part);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isNested() {
        return subquery != null;
    }

    public QueryBlock getSubquery() {
        return subquery;
    }

    /** The FROM of the subquery, or null: a join to a subquery is judged on the sources inside it. */
    public FromSource getNested() {
        return subquery == null ? null : subquery.getFrom();
    }

    public boolean isTableFunction() {
        return arguments != null;
    }

    public ExpressionList<Expression2> getArguments() {
        return arguments;
    }

    public boolean hasJoin() {
        return joinTable != null;
    }

    /** INNER, LEFT OUTER, RIGHT OUTER, FULL OUTER, CROSS, or "," for a comma list. */
    public String getJoinType() {
        return joinType;
    }

    public FromSource getJoinTable() {
        return joinTable;
    }

    /** The join to the next source (this source's join part), or null. */
    public JoinSpec getJoin() {
        return hasJoin() ? this : null;
    }

    @Override
    public FromSource getTarget() {
        return joinTable;
    }

    /** The ON condition without its parentheses; null when there is none or it is no condition. */
    @Override
    public BooleanExpression getCondition() {
        Expression2 c = joinCondition;
        while (c instanceof ExpressionWrapper)
            c = ((ExpressionWrapper) c).getExpression();
        return c instanceof BooleanExpression ? (BooleanExpression) c : null;
    }

    public Expression2 getJoinCondition() {
        return joinCondition;
    }

    public void setJoin(String joinType, FromSource joinTable, Expression2 joinCondition) {
        this.joinType = joinType == null ? null : joinType.intern();
        this.joinTable = joinTable;
        this.joinCondition = joinCondition;
    }
}
