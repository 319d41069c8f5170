package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of a query response's rowtype, as the service describes it: its name, where it comes
 * from, the service's type name ("fixed", "text", "timestamp_ntz", ...) with precision, scale and
 * length. Numbers not given stay 0 and a column is nullable unless told otherwise.
 */
public class RowTypeInfo
{
    public String name;
    public String database;
    public String schema;
    public String table;
    public String collation;
    public String type;
    public int byteLength;
    public int scale;
    public int precision;
    public int length;
    public boolean nullable = true;

    /**
     * The column at position ordinal: its java.sql.Types type from the service's type, with the
     * service's type kept as the sf_internaltype attribute and its binding type as sf_bindingtype.
     */
    public ColumnDef toColumnDef(int ordinal, boolean treatDecimalAsInt) throws CoreException {
        int sqlType = SqlUtil.getJdbcType(this.type, this.precision, this.scale, treatDecimalAsInt);
        List extra = new ArrayList();
        extra.add(SqlUtil.INTERNAL_TYPE_KEY);
        extra.add(this.type);
        extra.add(SqlUtil.BINDING_TYPE_KEY);
        extra.add(SqlUtil.getSnowflakeTypeName(sqlType, this.type == null ? null : this.type.toUpperCase()));
        extra.add(SqlUtil.NUMERIC_PRECISION_KEY);
        extra.add(String.valueOf(this.precision));
        extra.add(SqlUtil.NUMERIC_SCALE_KEY);
        extra.add(String.valueOf(this.scale));
        int size = this.length > 0 ? this.length : this.precision;
        return new ColumnDef(ordinal, this.database, this.schema, this.table, this.name, sqlType, 10, this.precision, this.scale, size,
            false, true, true, this.nullable, false, false, false, null, null, extra);
    }
}
