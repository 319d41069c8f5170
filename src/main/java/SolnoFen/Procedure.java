package SolnoFen;

import java.util.List;

/**
 * A parameter or result column of a stored procedure or function: its id, procedure, name, its
 * direction (1 in, 6 result), SQL type with precision, scale and size, the type's name, a
 * description and further attributes (extra alternates names and values).
 */
public class Procedure
{
    public final int ordinal;
    public final String id;
    public final String catalog, schema, procedureName, columnName;
    public final int direction;
    public final int sqlType, precision, scale, size;
    public final boolean nullable, builtIn;
    public final String typeName, description;
    public final List extra;

    public Procedure(int ordinal, String id, String catalog, String schema, String procedureName, String columnName,
                     int direction, int sqlType, int precision, int scale, int size, boolean nullable, boolean builtIn,
                     String typeName, String description, List extra) {
        this.ordinal = ordinal;
        this.id = id;
        this.catalog = catalog;
        this.schema = schema;
        this.procedureName = procedureName;
        this.columnName = columnName;
        this.direction = direction;
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
        this.size = size;
        this.nullable = nullable;
        this.builtIn = builtIn;
        this.typeName = typeName;
        this.description = description;
        this.extra = extra;
    }

    public String getCatalogName() { return this.catalog; }
    public String getSchemaName() { return this.schema; }
    public String getProcedureName() { return this.procedureName; }
    public String getColumnName() { return this.columnName; }
    public int getDirection() { return this.direction; }
    public String getParameterName() { return this.columnName; }
    public int getOrdinalPosition() { return this.ordinal; }
    public int getColumnType() { return this.sqlType; }
    public String getTypeName() { return this.typeName; }
    public int getPrecision() { return this.precision; }
    public int getLength() { return this.size; }
    public boolean isNullable() { return this.nullable; }
    public String getRemarks() { return this.description; }
    /** A further attribute of the parameter, such as "sf_bindingtype". */
    public String getMetaValue(String name) {
        for (int i = 0; this.extra != null && i + 1 < this.extra.size(); i += 2) {
            if (StringUtils.equalsIgnoreCase(String.valueOf(this.extra.get(i)), name)) return String.valueOf(this.extra.get(i + 1));
        }
        return null;
    }
    /** The values the parameter allows; a procedure's parameters name none. */
    public String[] getAllowedValues() { return new String[0]; }
}
