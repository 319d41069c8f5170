/*
 * Accepts bind parameters only for columns whose binding-type attribute names a date, time or
 * timestamp type, and refuses the rest before the base class sees them. Rules are kept per
 * upper-cased column name, so lookups ignore case.
 */
package SolnoFen;

import java.util.Hashtable;

/** The BindCollector of the parameters whose column is a date, time or timestamp, by column name. */
public class TimestampBindCollector extends BindCollector
{
    public final Hashtable<String, ColumnRule> columns = new Hashtable<String, ColumnRule>();

    public TimestampBindCollector(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    boolean collect(String parameter, Expression column, ColumnDef def) {
        String type = def.getAttribute(SqlUtil.BINDING_TYPE_KEY);
        // DATE and TIME must match the whole name, in any case, while timestamp matches as a
        // substring, so TIMESTAMP_NTZ counts too.
        if (type == null || !(type.equalsIgnoreCase("date") || type.equalsIgnoreCase("time") || type.toLowerCase().contains("timestamp")))
            return false;
        return super.collect(parameter, column, def);
    }

    @Override
    protected boolean containsColumn(String name) {
        return this.columns.containsKey(name.toUpperCase());
    }

    @Override
    protected void add(String name, ColumnRule rule) {
        this.columns.put(name.toUpperCase(), rule);
    }
}
