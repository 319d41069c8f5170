package SolnoFen;

/** A row of SHOW PRIMARY KEYS: the key column of a table and its constraint. */
public class PrimaryKeyEntry
{
    public final String databaseName;
    public final String schemaName;
    public final String tableName;
    public final String columnName;
    public final String keySequence;
    public final String constraintName;
    public final String comment;

    public PrimaryKeyEntry(String databaseName, String schemaName, String tableName, String columnName, String keySequence, String constraintName, String comment) {
        this.databaseName = databaseName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.keySequence = keySequence;
        this.constraintName = constraintName;
        this.comment = comment;
    }
}
