package SolnoFen;

/**
 * Visits the tables a query reads: each table source of every FROM, joined ones and those inside
 * subqueries included.
 */
class QueryVisitor {

    public void collect(BaseExpression query) throws Exception {
        walk(query);
    }

    private void walk(Expression2 node) throws Exception {
        if (node instanceof QueryBlock)
            for (FromSource s = ((QueryBlock) node).getFrom(); s != null; s = s.getJoinTable())
                if (!s.isNested() && !s.isTableFunction())
                    visitTableName(s);
        if (node != null)
            for (Expression2 child : ExpressionWalker.children(node))
                walk(child);
    }

    /** The source to read instead of tableName; the base keeps it. */
    protected FromSource visitTableName(FromSource tableName) throws Exception {
        return tableName;
    }
}
