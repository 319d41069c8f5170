package SolnoFen;

/**
 * A column definition of CREATE TABLE or ALTER TABLE. size and scale are the type's arguments as
 * written; defaultValue is SQL text, "" for none; autoIncrement is the identity clause as written
 * (IDENTITY, AUTOINCREMENT(1,1), ...), "" for none.
 */
public class ColumnRule {
    public String name;
    /** The name was typed in quotes: it is written in quotes. */
    public boolean quoted;
    public String dataType;
    public String size;
    public String scale;
    public String precision;
    public String length;
    public String typeName;
    /** A result column override: the column reports as signed, and its flags (a number) when given. */
    public boolean signed;
    public String flags;
    public boolean nullable = true;
    public boolean unique;
    public boolean primaryKey;
    public String autoIncrement = "";
    public String defaultValue = "";
}
