package SolnoFen;

import java.util.Hashtable;
import java.util.List;

/**
 * Finds the key columns a statement names: in its columns or, failing that, its condition.
 */
public class MetadataFilter
{
    private final BaseExpression query;
    private final List<ColumnMetaImpl> columns;

    public MetadataFilter(BaseExpression query, List<ColumnMetaImpl> columns) {
        this.query = query;
        this.columns = columns;
    }

    /** The statement the query was parsed from; the query's own tree is what is searched. */
    public void setQuery(Statement statement) {
    }

    /** Each key column the statement names, by name. */
    public Hashtable<String, ColumnMetaImpl> filter() throws CoreException {
        Hashtable<String, ColumnMetaImpl> matches = new Hashtable<String, ColumnMetaImpl>();
        for (ColumnMetaImpl c : this.columns) {
            if (c.isKey() && BaseCommand.findColumnByName(this.query, c.getColumnName()) != null) {
                matches.put(c.getColumnName(), c);
            }
        }
        return matches;
    }
}
