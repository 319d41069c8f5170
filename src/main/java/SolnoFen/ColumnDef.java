/*
 * Column metadata kept in public fields, filled by two constructors and read through many getters,
 * several of which return the same field under other names. The long constructor starts from the
 * short one, so any field it leaves alone keeps the short one's defaults. Named attributes sit in
 * a table whose keys setAttribute lower-cases.
 */
package SolnoFen;

import java.sql.JDBCType;
import java.util.Hashtable;
import java.util.List;

/**
 * A column's metadata: beside its name, SQL type (java.sql.Types), precision, scale and
 * nullability (1 nullable, 0 not), its table, size, whether it is a key or auto-incremented, its
 * default and comment, and further named attributes (such as "internaltype" or "sf_bindingtype").
 */
public class ColumnDef extends ColumnInfo
{
    /**
     * The column's position as the constructor received it; getIndex returns it unchanged.
     */
    public int ordinal;
    public String catalog;
    public String schema;
    public String table;
    public String label;
    public int radix;
    public int size;
    public boolean autoIncrement;
    public boolean key;
    public String comment;
    public String defaultValue;
    public String className;
    public int flags;
    public boolean caseSensitive;
    public boolean searchable;
    public boolean currency;
    public boolean signed;
    public boolean readOnly;
    public boolean writable;
    public boolean definitelyWritable;
    /**
     * Hashtable refuses null keys and values; setAttribute skips null values so they never reach
     * it, and entries added through it have lower-cased keys.
     */
    public final Hashtable<String, String> attributes = new Hashtable<String, String>();

    /**
     * Starts the column as a nullable VARCHAR (nullable 1); every other field keeps Java's default
     * of 0, false or null.
     */
    public ColumnDef(String name, String label) {
        this.name = name;
        this.label = label;
        this.type = java.sql.Types.VARCHAR;
        this.nullable = 1;
    }

    /** extra alternates attribute names and values. */
    public ColumnDef(int ordinal, String catalog, String schema, String table, String name, int sqlType, int radix,
                     int precision, int scale, int size, boolean autoIncrement, boolean readOnly, boolean caseSensitive,
                     boolean nullable, boolean generated, boolean key, boolean identity, String comment,
                     String defaultValue, List extra) {
        // The label starts equal to the name; the type and nullability the short constructor set
        // are overwritten below.
        this(name, name);
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.type = sqlType;
        this.radix = radix;
        this.precision = precision;
        this.scale = scale;
        this.size = size;
        this.autoIncrement = autoIncrement;
        this.readOnly = readOnly;
        this.caseSensitive = caseSensitive;
        // Stored as 1 or 0, which getNullable and isNullable test against zero.
        this.nullable = nullable ? 1 : 0;
        this.key = key;
        this.comment = comment;
        this.defaultValue = defaultValue;
        // Reads extra as name, value pairs; an odd last element has no partner and is skipped, so
        // a list of five gives two attributes. String.valueOf turns a null element into the text
        // "null", which is stored.
        for (int i = 0; extra != null && i + 1 < extra.size(); i += 2) {
            setAttribute(String.valueOf(extra.get(i)), String.valueOf(extra.get(i + 1)));
        }
    }

    public String getName() { return this.name; }
    public String getColumnName() { return this.name; }
    public int getType() { return this.type; }
    public int getSqlType() { return this.type; }
    public int getDataType() { return this.type; }
    /** The name of the SQL type, such as "VARCHAR" or "DECIMAL". */
    public String getTypeName() {
        try {
            // JDBCType.valueOf throws IllegalArgumentException for a code it does not define, and
            // such a type is reported as "OTHER"; Types.DECIMAL gives "DECIMAL".
            return JDBCType.valueOf(this.type).getName();
        } catch (IllegalArgumentException e) {
            return "OTHER";
        }
    }
    public int getPrecision() { return this.precision; }
    public int getScale() { return this.scale; }
    /**
     * Size, length and display size all return the one size field.
     */
    public int getSize() { return this.size; }
    public int getLength() { return this.size; }
    public int getDisplaySize() { return this.size; }
    public int getRadix() { return this.radix; }
    public boolean getNullable() { return this.nullable != 0; }
    public boolean isKey() { return this.key; }
    public boolean isPrimaryKey() { return this.key; }
    public String getDefaultValue() { return this.defaultValue; }
    public int getIndex() { return this.ordinal; }
    public String getCatalogName() { return this.catalog; }
    public String getSchemaName() { return this.schema; }
    public String getTableName() { return this.table; }
    public String getColumnLabel() { return this.label; }
    /** The Java class the column's values are read as, null where the source does not say. */
    public String getClassName() { return this.className; }
    public int getFlags() { return this.flags; }
    public boolean isAutoIncrement() { return this.autoIncrement; }
    public boolean isCaseSensitive() { return this.caseSensitive; }
    public boolean isSearchable() { return this.searchable; }
    public boolean isCurrency() { return this.currency; }
    public boolean isNullable() { return this.nullable != 0; }
    public boolean isSigned() { return this.signed; }
    public boolean isReadOnly() { return this.readOnly; }
    public boolean isWritable() { return this.writable; }
    public boolean isDefinitelyWritable() { return this.definitelyWritable; }

    /**
     * The name is lower-cased as setAttribute stores it, so "InternalType" finds "internaltype"; a
     * null name throws NullPointerException.
     */
    public String getAttribute(String name) { return this.attributes.get(name.toLowerCase()); }
    public void setAttribute(String name, String value) {
        // A null value is skipped, leaving any earlier value for that name in place.
        if (value != null) this.attributes.put(name.toLowerCase(), value);
    }
}
