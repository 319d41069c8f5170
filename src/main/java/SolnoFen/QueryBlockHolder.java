package SolnoFen;

/** A query block whose WHERE conditions may be added to. */
class QueryBlockHolder {
    private final QueryBlock block;

    public QueryBlockHolder(QueryBlock block) {
        this.block = block;
    }

    public QueryBlock getBlock() {
        return block;
    }

    /** ANDs condition to the block's WHERE. */
    public void addCondition(Expression2 condition) {
        block.where = block.where == null ? condition : new ComparisonExpression(block.where, LogicalOperator.And, condition);
    }
}
