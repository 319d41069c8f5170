package SolnoFen;

/**
 * The description of a result column. The constructor takes position, catalog, schema, table,
 * base name, label, name, SQL type (java.sql.Types), precision, display size, scale, radix, seven
 * flags and three extras; the functions read the type.
 */
public class ColumnMetaImpl
{
    private final int dataType;

    public ColumnMetaImpl(int index, String catalog, String schema, String table, String baseName, String label,
                          String name, int dataType, int precision, int displaySize, int scale, int radix,
                          boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
                          Object x1, Object x2, Object x3) {
        this.dataType = dataType;
    }

    public int getDataType() { return dataType; }
}
