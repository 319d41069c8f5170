package SolnoFen;

/** A column of a table's primary key, with its position in the key and the key's name. */
public class RowIdentifier
{
    public final short keySequence;
    public final String keyName;
    public final String catalog;
    public final String schema;
    public final String table;
    public final String column;
    public final Object extra;

    public RowIdentifier(short keySequence, String keyName, String catalog, String schema, String table, String column, Object extra) {
        this.keySequence = keySequence;
        this.keyName = keyName;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.extra = extra;
    }
}
