package SolnoFen;

/**
 * A column as a query or result sees it: a ColumnDef with the table it comes from and the name
 * and label the query gives it. The long constructor takes position, catalog, schema, table,
 * base name, label, name, SQL type (java.sql.Types), precision, display size, scale, radix, seven
 * flags and three extras.
 */
public class ColumnMetaImpl extends ColumnDef
{
    public ColumnMetaImpl(int index, String catalog, String schema, String table, String baseName, String label,
                          String name, int dataType, int precision, int displaySize, int scale, int radix,
                          boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
                          Object x1, Object x2, Object x3) {
        super(index, catalog, schema, table, name, dataType, radix, precision, scale, displaySize,
            false, false, false, true, false, false, false, null, null, null);
        this.label = label;
    }

    /**
     * A column as a result reports it: position, catalog, schema, table, label, name, type name
     * (the type code names the type), SQL type, Java class name, length, scale, flags, nine
     * flags and the extras of MetaFactory.extrasOf (the attributes of the column it is made from).
     */
    public ColumnMetaImpl(int index, String catalog, String schema, String table, String label, String name,
                          String typeName, int type, String className, int length, int scale, int flags,
                          boolean autoIncrement, boolean caseSensitive, boolean searchable, boolean currency,
                          boolean nullable, boolean signed, boolean readOnly, boolean writable,
                          boolean definitelyWritable, Object extras) {
        super(index, catalog, schema, table, name, type, 0, length, scale, length,
            autoIncrement, readOnly, caseSensitive, nullable, false, false, false, null, null, null);
        this.label = label;
        this.className = className;
        this.flags = flags;
        this.searchable = searchable;
        this.currency = currency;
        this.signed = signed;
        this.writable = writable;
        this.definitelyWritable = definitelyWritable;
        if (extras instanceof java.util.Map) this.attributes.putAll((java.util.Map<String, String>) extras);
    }

    /** Without a radix; a column given no name goes by its label. */
    public ColumnMetaImpl(int index, String catalog, String schema, String table, String baseName, String label,
                          String name, int dataType, int size, int precision, int scale,
                          boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
                          Object x1, Object x2, Object x3) {
        this(index, catalog, schema, table, baseName, label, name != null ? name : label, dataType, precision, size, scale, 0,
            f1, f2, f3, f4, f5, f6, f7, x1, x2, x3);
    }

    /** The query's name and label for a table column. */
    public static ColumnMetaImpl create(int index, String name, String label, String typeName, int type, ColumnDef column) {
        ColumnMetaImpl c = new ColumnMetaImpl(index, column.catalog, column.schema, column.table, column.name, label, name, type,
            column.precision, column.size, column.scale, column.radix, false, false, false, false, false, false, false, null, null, null);
        c.nullable = column.nullable;
        c.key = column.key;
        c.autoIncrement = column.autoIncrement;
        c.attributes.putAll(column.attributes);
        return c;
    }

    /** A column of the table given, of the schema given. */
    public static ColumnMetaImpl create(int index, String name, String label, String table, String schema, ColumnDef column) {
        ColumnMetaImpl c = create(index, name, label, column.getTypeName(), column.getSqlType(), column);
        c.table = table;
        c.schema = schema;
        return c;
    }

    public String getTableCatalog() { return this.catalog; }
    public String getTableSchema() { return this.schema; }
    /** The table's own name stands for it in queries. */
    public String getTableAlias() { return this.table; }
    public String getProperty(String attribute) { return getAttribute(attribute); }
}
