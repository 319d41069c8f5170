package SolnoFen;

/** A column, optionally qualified by its table, optionally with the value assigned to it. */
public class ColumnReference extends Expression {

    public ColumnReference(String name) {
        this((String) null, name);
    }

    public ColumnReference(String qualifier, String name) {
        this.qualifier = qualifier;
        this.name = name;
    }

    public ColumnReference(String name, Expression2 value) {
        this.name = name;
        this.source = value;
    }

    public ColumnReference(FromSource table, String name) {
        this(table, name, (Expression2) null);
    }

    public ColumnReference(FromSource table, String name, Expression2 value) {
        this.from = table;
        this.name = name;
        this.source = value;
        if (table != null)
            this.qualifier = table.getAlias() != null ? table.getAlias() : table.getTableName();
    }

    /** The table's column selected under alias. */
    public ColumnReference(FromSource table, String name, String alias) {
        this(table, name, (Expression2) null);
        this.alias = alias;
    }

    /** A column is selected under its alias, else its name. */
    @Override
    public String getLabel() {
        return alias != null ? alias : name;
    }

    public Expression2 getValue() {
        return source;
    }

    /** The name of the parameter assigned to the column, such as "@1". */
    public String getParameterName() {
        return ((ColumnExpression) source).getName();
    }

    /** The current row's value of the column of this name. */
    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        ColumnDef[] columns = row.getColumns();
        for (int i = 0; i < columns.length; i++) {
            if (StringUtils.equalsIgnoreCase(columns[i].getName(), StringUtils.unquote(name, false))) return row.getObject(i);
        }
        throw new CoreException("QueryException", "Column [" + name + "] is not found.");
    }
}
