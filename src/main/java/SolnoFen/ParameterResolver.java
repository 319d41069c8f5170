package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs each parameter of an INSERT, UPDATE or DELETE with the target table's column it is
 * assigned or compared to, and hands each pair to the collectors (BindCollector and
 * TimestampBindCollector), which gather the temporary table's columns from them.
 */
public class ParameterResolver
{
    private final Connection2 connection;
    private final BaseExpression statement;
    private final List<BindCollector> collectors = new ArrayList<BindCollector>();
    private ColumnLookup columns;

    public ParameterResolver(Connection2 connection, BaseExpression statement) {
        this.connection = connection;
        this.statement = statement;
    }

    public void addCollector(BindCollector collector) {
        this.collectors.add(collector);
    }

    /** The target table's columns as the service describes them (binding and internal types). */
    public ColumnLookup getColumns() throws Exception {
        if (this.columns == null) {
            FromSource t = this.statement.getTable();
            this.columns = RequestHeaderConfigurer.lookupColumns(this.connection, t.getCatalog(), t.getSchema(), t.getName());
        }
        return this.columns;
    }

    public void resolve() throws Exception {
        for (Object column : this.statement.getColumns())
            pair((Expression) column);
        walk(this.statement.getCondition());
    }

    private void walk(Expression2 node) throws Exception {
        if (node instanceof ComparisonExpression) {
            walk(((ComparisonExpression) node).getLeft());
            walk(((ComparisonExpression) node).getRight());
        } else if (node instanceof ComparisonPredicate) {
            ComparisonPredicate p = (ComparisonPredicate) node;
            if (p.getLeft() instanceof ColumnReference && p.getRight() instanceof ColumnExpression)
                pair(new ColumnReference(((ColumnReference) p.getLeft()).getName(), p.getRight()));
        }
    }

    private void pair(Expression column) throws Exception {
        if (!(column.getSource() instanceof ColumnExpression) || !((ColumnExpression) column.getSource()).hasName() || column.getName() == null)
            return;
        ColumnDef def = getColumns().getColumn(column.getName());
        if (def == null)
            return;
        for (BindCollector c : this.collectors)
            if (c.collect(((ColumnExpression) column.getSource()).getName(), column, def))
                return;
    }
}
