package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the columns of a joined query against its tables' metadata: the columns of every
 * table it reads, and (visit) those an expression names.
 */
public class ColumnResolver
{
    private final Connection2 connection;
    private final QueryBlock query;
    private List<ColumnMetaImpl> columns;

    public ColumnResolver(Connection2 connection, QueryBlock query) {
        this.connection = connection;
        this.query = query;
    }

    /** The columns of the tables the query reads, in the order the tables come. */
    public List<ColumnMetaImpl> getColumns() throws Exception {
        if (this.columns == null) {
            this.columns = new ArrayList<ColumnMetaImpl>();
            List<FromSource> tables = new ArrayList<FromSource>();
            for (FromSource s = this.query.getFrom(); s != null; s = s.getJoinTable())
                if (!s.isNested() && !s.isTableFunction()) tables.add(s);
            for (FromSource t : tables) {
                ColumnLookup lookup = RequestHeaderConfigurer.lookupColumns(this.connection, t.getCatalog(), t.getSchema(), t.getTableName());
                for (int i = 0; i < lookup.getCount(); i++)
                    this.columns.add(ColumnMetaImpl.create(-1, lookup.getName(i), lookup.getName(i), t.getTableName(), t.getSchema(), lookup.getColumn(i)));
            }
        }
        return this.columns;
    }

    /** Adds to the collector the table columns the expression names. */
    public void visit(Expression2 expression, Object context, ColumnCollector collector) throws Exception {
        if (expression instanceof ColumnReference) {
            ColumnReference ref = (ColumnReference) expression;
            for (ColumnMetaImpl c : getColumns())
                if (c.getName().equalsIgnoreCase(ref.getName()) && (ref.getQualifier() == null || ref.getQualifier().equalsIgnoreCase(c.getTableName())) && !collector.columns.contains(c))
                    collector.columns.add(c);
        }
        if (expression != null)
            for (Expression2 child : ExpressionWalker.children(expression)) visit(child, context, collector);
    }
}
