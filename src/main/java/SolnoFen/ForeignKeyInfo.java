/*
 * Holds one column pair of a foreign key in public final fields, each set once by the constructor:
 * catalog, schema, table and column on both the primary key and the foreign key side, both key
 * names, a key sequence, a deferrability code and an extra object.
 */
package SolnoFen;

/** A column of a foreign key: the primary key column it refers to and the foreign key column. */
public class ForeignKeyInfo
{
    public final short keySequence;
    public final String pkCatalog, pkSchema, pkTable, pkColumn;
    public final String fkCatalog, fkSchema, fkTable, fkColumn;
    public final String pkName, fkName;
    public final int deferrability;
    public final Object extra;

    /**
     * Takes its arguments in field order and stores each one unchanged, nulls included, without
     * checking any of them.
     */
    public ForeignKeyInfo(short keySequence, String pkCatalog, String pkSchema, String pkTable, String pkColumn,
                          String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName,
                          int deferrability, Object extra) {
        this.keySequence = keySequence;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
        this.pkColumn = pkColumn;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTable = fkTable;
        this.fkColumn = fkColumn;
        this.pkName = pkName;
        this.fkName = fkName;
        this.deferrability = deferrability;
        this.extra = extra;
    }
}
