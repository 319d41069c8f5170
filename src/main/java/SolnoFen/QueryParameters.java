package SolnoFen;

/**
 * The values bound to a query's parameters, by which the value of an expression is known.
 */
public class QueryParameters
{
    private final ColumnValueList values;

    public QueryParameters(ColumnValueList values) {
        this.values = values == null ? new ColumnValueList() : values;
    }

    /** The text of a literal, or of the value bound to a parameter; null otherwise. */
    public String valueOf(Expression2 expression) {
        if (!(expression instanceof ColumnExpression)) return null;
        ColumnExpression e = (ColumnExpression) expression;
        if (e.getBoundValue() != null) return e.getBoundValue().format(null);
        if (e.hasSqlValue()) return e.getSqlValue().getString(null);
        for (ColumnValue v : this.values) {
            if (e.getName() != null && StringUtils.equalsIgnoreCase(v.getName(), e.getName())) return v.format(null);
        }
        return null;
    }
}
