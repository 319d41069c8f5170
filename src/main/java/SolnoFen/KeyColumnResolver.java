/*
 * Records which of a query's columns are key columns, mapping each one's lower-cased name to its
 * table name. resolve fills the table, and getKeyColumns then returns it.
 */
package SolnoFen;

import java.util.Hashtable;
import java.util.List;

/** Finds which of a query's columns are key columns of their tables, by lower-cased name. */
public class KeyColumnResolver
{
    private final QueryBlock query;
    private final List<ColumnMetaImpl> columns;
    private final Hashtable<String, String> keyColumns = new Hashtable<String, String>();

    public KeyColumnResolver(QueryBlock query, List<ColumnMetaImpl> columns) {
        this.query = query;
        this.columns = columns;
    }

    public void resolve(Statement statement) {
        // With no query or no columns, the table stays empty.
        if (this.query == null || this.columns == null) return;
        for (ColumnMetaImpl c : this.columns)
            if (c.isKey()) this.keyColumns.put(c.getName().toLowerCase(), c.getTableName() == null ? "" : c.getTableName());
    }

    public Hashtable<String, String> getKeyColumns() { return this.keyColumns; }
}
