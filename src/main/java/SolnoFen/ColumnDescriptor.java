/*
 * A plain record: the constructor sets each of its six public final fields once, and nothing here
 * changes them afterward.
 */
package SolnoFen;

/** A stored procedure or function of a schema, with its description. */
public class ColumnDescriptor
{
    public final String catalog;
    public final String schema;
    public final String name;
    public final String type;
    public final String remarks;
    /**
     * Untyped and kept as given; nothing here reads or casts it.
     */
    public final Object extra;

    public ColumnDescriptor(String catalog, String schema, String name, String type, String remarks, Object extra) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.remarks = remarks;
        this.extra = extra;
    }
}
