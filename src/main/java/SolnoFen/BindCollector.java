package SolnoFen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Gathers the parameters ParameterResolver pairs with a column: the temporary table's column for
 * each (named and typed as the target's column) and the column the parameter's values fill.
 * keyColumns are the upsert keys (none given: the table's primary keys are used).
 */
public class BindCollector
{
    protected final BaseDialect dialect;
    public final List<ColumnRule> columns = new ArrayList<ColumnRule>();
    public final Hashtable<String, Expression> parameters = new Hashtable<String, Expression>();
    public final List keyColumns = new ArrayList();

    public BindCollector(BaseDialect dialect) {
        this.dialect = dialect;
    }

    /** Takes the parameter unless it is already held; true when taken. */
    boolean collect(String parameter, Expression column, ColumnDef def) {
        if (this.parameters.containsKey(parameter))
            return false;
        this.parameters.put(parameter, new ColumnReference(column.getName(), column.getSource()));
        if (!containsColumn(column.getName()))
            add(column.getName(), rule(column.getName(), def));
        return true;
    }

    protected boolean containsColumn(String name) {
        for (ColumnRule c : this.columns)
            if (c.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    protected void add(String name, ColumnRule rule) {
        this.columns.add(rule);
    }

    protected static ColumnRule rule(String name, ColumnDef def) {
        ColumnRule rule = new ColumnRule();
        rule.name = name;
        rule.dataType = def.getAttribute(SqlUtil.INTERNAL_TYPE_KEY);
        if (def.getPrecision() > 0) rule.size = String.valueOf(def.getPrecision());
        if (def.getScale() > 0) rule.scale = String.valueOf(def.getScale());
        return rule;
    }
}
