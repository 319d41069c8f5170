package SolnoFen;

/**
 * Rewrites the select list of a statement's outer query item by item: an item rewritten to null
 * is dropped.
 */
public abstract class SelectItemRewriter {
    protected Statement statement;

    public void rewrite(Statement statement) throws Exception {
        this.statement = statement;
        if (!(statement.getExpression() instanceof QueryBlock))
            return;
        ExpressionList<Expression2> items = ((QueryBlock) statement.getExpression()).getSelectList();
        for (int i = items.size() - 1; i >= 0; i--) {
            SelectItem item = rewriteItem(new SelectItem(items.get(i)));
            if (item == null)
                items.remove(i);
            else
                items.set(i, item.getExpression());
        }
    }

    protected abstract SelectItem rewriteItem(SelectItem input) throws Exception;
}
