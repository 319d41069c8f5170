package SolnoFen;

/**
 * A column as a query or result sees it: a table column (its ColumnDef) with the name and label
 * the query gives it. The long constructor takes position, catalog, schema, table, base name,
 * label, name, SQL type (java.sql.Types), precision, display size, scale, radix, seven flags and
 * three extras.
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

    public ColumnMetaImpl(int index, String catalog, String schema, String table, String baseName, String label,
                          String name, int dataType, int precision, int displaySize, int scale, int radix,
                          boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
                          Object x1, Object x2, Object x3) {
        this(name, label, new ColumnDef(index, catalog, schema, table, baseName, dataType, radix, precision, scale, displaySize,
            false, false, false, true, false, false, false, null, null, null));
    }

    /** The query's position and type of the column are those of its ColumnDef. */
    public static ColumnMetaImpl create(int index, String name, String label, String typeName, int type, ColumnDef column) {
        return new ColumnMetaImpl(name, label, column);
    }

    public int getDataType() { return this.column == null ? java.sql.Types.VARCHAR : this.column.getSqlType(); }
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
