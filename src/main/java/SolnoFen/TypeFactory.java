package SolnoFen;

/**
 * Works out a column's precision, scale and size from its type code and the figures given (-1
 * where none is given), as the connection's TypeResolver does.
 */
public class TypeFactory
{
    private final TypeResolver resolver;

    public TypeFactory(TypeResolver resolver) {
        this.resolver = resolver;
    }

    public ColumnTypeInfo createColumnType(int sqlType, int size, int precision, int scale) throws Exception {
        TypeDescriptor t = this.resolver.resolve(sqlType, size < 0 ? null : String.valueOf(size),
            precision < 0 ? null : String.valueOf(precision), scale < 0 ? null : String.valueOf(scale));
        ColumnTypeInfo info = new ColumnTypeInfo();
        info.precision = t.numericPrecision;
        info.scale = t.numericScale;
        info.size = t.columnSize;
        return info;
    }
}
