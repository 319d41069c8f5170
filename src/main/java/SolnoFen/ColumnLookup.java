package SolnoFen;

/**
 * The columns of one table, looked up by position or by name (ignoring case).
 */
public class ColumnLookup
{
    private final ColumnDef[] columns;

    public ColumnLookup(ColumnDef[] columns) {
        this.columns = columns;
    }

    public int getColumnCount() { return this.columns.length; }
    public int getCount() { return getColumnCount(); }

    public ColumnDef getColumnAt(int i) { return this.columns[i]; }
    public ColumnDef getColumnDef(int i) { return getColumnAt(i); }
    public ColumnDef getColumn(int i) { return getColumnAt(i); }

    public String getName(int i) { return this.columns[i].getName(); }
    public String getColumnName(int i) { return getName(i); }
    public int getType(int i) { return this.columns[i].getSqlType(); }
    public String getTypeName(int i) { return this.columns[i].getTypeName(); }
    public int getPrecision(int i) { return this.columns[i].getPrecision(); }
    public int getScale(int i) { return this.columns[i].getScale(); }
    public String getSchema(int i) { return this.columns[i].schema; }
    public String getTable(int i) { return this.columns[i].table; }
    public boolean isAutoIncrement(int i) { return this.columns[i].autoIncrement; }
    public boolean isPrimaryKey(int i) { return this.columns[i].isKey(); }
    public String getColumnProperty(int i, String attribute) { return this.columns[i].getAttribute(attribute); }

    /** The column of that name, or null. */
    public ColumnDef getColumn(String name) {
        for (ColumnDef c : this.columns) {
            if (StringUtils.equalsIgnoreCase(c.getName(), name)) return c;
        }
        return null;
    }
    public ColumnDef findColumn(String name) { return getColumn(name); }
    /** The column of that name; the type hint does not narrow the search. */
    public ColumnDef findColumn(String name, String typeHint) { return getColumn(name); }

    /** The column's name as the table spells it, or null. */
    public String getColumnName(String name) {
        ColumnDef c = getColumn(name);
        return c == null ? null : c.getName();
    }

    public boolean isKeyColumn(String name) {
        ColumnDef c = getColumn(name);
        return c != null && c.isKey();
    }

    public String getAttribute(String column, String attribute) {
        ColumnDef c = getColumn(column);
        return c == null ? null : c.getAttribute(attribute);
    }
}
