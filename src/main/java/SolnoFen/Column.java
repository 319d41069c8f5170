package SolnoFen;

/** A table or view of a schema: its name, its type (TABLE, VIEW, ...) and its comment. */
public class Column
{
    public final String catalog;
    public final String schema;
    public final String name;
    public final String type;
    public final String typeName;
    public final String remarks;
    public final boolean system;
    public final Object extra;

    public Column(String catalog, String schema, String name, String type, String typeName, String remarks, boolean system, Object extra) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.typeName = typeName;
        this.remarks = remarks;
        this.system = system;
        this.extra = extra;
    }
}
