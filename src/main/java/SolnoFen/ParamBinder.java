/*
 * Rewrites the columns of a batch INSERT ... SELECT so each target column takes a numbered
 * parameter, and records in bindings which source column feeds each parameter. The ith target
 * column pairs with the ith SELECT item by position.
 */
package SolnoFen;

import java.util.Hashtable;

/**
 * Binds a batch INSERT INTO table (columns) SELECT names FROM memory table: each column's value
 * becomes the parameter @1, @2, ... and the map tells each parameter's column of the memory table.
 */
public class ParamBinder
{
    private final InsertStatement original;
    private final Hashtable<String, String> bindings;

    public ParamBinder(InsertStatement original, Hashtable<String, String> bindings) {
        this.original = original;
        this.bindings = bindings;
    }

    public void bind(RewrittenStatement rewriter) throws CoreException {
        ExpressionList<Expression2> columns = this.original.getColumns();
        ExpressionList<Expression2> items = this.original.getQuery() == null ? null : this.original.getQuery().getColumns();
        ExpressionList<Expression2> bound = new ExpressionList<Expression2>();
        for (int i = 0; i < columns.size(); i++) {
            Expression column = (Expression) columns.get(i);
            Expression2 item = items != null && i < items.size() ? items.get(i) : null;
            // A missing query, too few SELECT items, or an item that is not a plain Expression
            // stops binding with a CoreException naming the target column.
            if (!(item instanceof Expression))
                throw new CoreException("CoreException", StringUtils.format("The column '{0}' takes no column of the source rows.", new String[] {column.getName()}));
            String name = "@" + (i + 1);
            // The item's label, when set, wins over its name, so SELECT qty AS q binds @1 to q.
            this.bindings.put(name, ((Expression) item).getLabel() != null ? ((Expression) item).getLabel() : ((Expression) item).getName());
            bound.add(new ColumnReference(rewriter.getStatement().getTable(), column.getName(), new ColumnExpression(name)));
        }
        rewriter.getStatement().setColumns(bound);
    }
}
