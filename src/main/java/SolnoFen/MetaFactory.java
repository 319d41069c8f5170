package SolnoFen;

/**
 * The result column metadata of a statement's columns.
 */
public class MetaFactory
{
    public static ColumnMetaImpl[] create(ColumnDef[] columns) {
        ColumnMetaImpl[] metas = new ColumnMetaImpl[columns.length];
        for (int i = 0; i < columns.length; i++) {
            metas[i] = ColumnMetaImpl.create(i, columns[i].getName(), columns[i].getName(), columns[i].getTypeName(), columns[i].getSqlType(), columns[i]);
        }
        return metas;
    }

    /** What a column carries beside its metadata, for a column made from it: its attributes. */
    public static Object extrasOf(ColumnDef column) {
        return column.attributes;
    }
}
