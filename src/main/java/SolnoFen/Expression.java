package SolnoFen;

/**
 * A named node of an expression: a column, a call or a select item. It may carry a qualifier
 * (the table it belongs to), an alias, and a source value (the value assigned to a column in
 * INSERT, UPDATE or MERGE).
 */
public abstract class Expression extends Expression2 {
    protected String name;
    protected String qualifier;
    protected String alias;
    protected Expression2 source;
    protected FromSource from;

    public String getName() {
        return name;
    }

    public String getColumnName() {
        return name;
    }

    public String getQualifier() {
        return qualifier;
    }

    /** The alias given with AS, or null. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Expression2 getSource() {
        return source;
    }

    /** The value assigned to the column. */
    public Expression2 getValue() {
        return source;
    }

    /** Whether the value assigned is a bind parameter (a named value without a constant). */
    public boolean isParameter() {
        return source instanceof ColumnExpression && ((ColumnExpression) source).hasName() && !source.hasSqlValue();
    }

    public FromSource getFrom() {
        return from;
    }

    /** The table the node belongs to: the source it was bound to, else the one its qualifier names. */
    public FromSource getTable() {
        return from != null ? from : qualifier != null ? new FromSource(qualifier) : null;
    }

    /** The name the node is selected under: its alias, or null. */
    public String getLabel() {
        return alias;
    }

    public boolean hasLabel() {
        return getLabel() != null;
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public boolean hasQualifier() {
        return getQualifier() != null;
    }

    /** Whether the node stands for a select item named elsewhere rather than for its own value. */
    public boolean isReference() {
        return false;
    }

    /** The value the node wraps (a folded constant, an assigned value), or null. */
    public Expression2 getInner() {
        return source;
    }
}
