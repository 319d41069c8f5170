package SolnoFen;

/**
 * A column as a query sees it: a table column (its ColumnDef) with the position, name and label
 * the query gives it.
 */
public class ColumnMetaImpl
{
    private final String name;
    private final String label;
    private final ColumnDef column;

    private ColumnMetaImpl(String name, String label, ColumnDef column) {
        this.name = name;
        this.label = label;
        this.column = column;
    }

    /** The query's position and type of the column are those of its ColumnDef. */
    public static ColumnMetaImpl create(int index, String name, String label, String typeName, int type, ColumnDef column) {
        return new ColumnMetaImpl(name, label, column);
    }

    public String getColumnName() { return this.name; }
    public String getColumnLabel() { return this.label; }
    public String getTableCatalog() { return this.column == null ? null : this.column.catalog; }
    public String getTableSchema() { return this.column == null ? null : this.column.schema; }
    public String getTableName() { return this.column == null ? null : this.column.table; }
    /** The table's own name stands for it in queries. */
    public String getTableAlias() { return getTableName(); }
    public boolean isKey() { return this.column != null && this.column.isKey(); }

    public String getAttribute(String attribute) { return this.column == null ? null : this.column.getAttribute(attribute); }
    public String getProperty(String attribute) { return getAttribute(attribute); }
}
