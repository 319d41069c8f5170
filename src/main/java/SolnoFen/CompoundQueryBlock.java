package SolnoFen;

/** Two query blocks combined (UNION and the like); the parser builds none yet. */
public class CompoundQueryBlock extends QueryBlock {
    private final QueryBlock left;
    private final QueryBlock right;

    public CompoundQueryBlock(BaseDialect dialect, QueryBlock left, QueryBlock right) {
        super(dialect);
        this.left = left;
        this.right = right;
    }

    public QueryBlock getLeft() {
        return left;
    }

    public QueryBlock getRight() {
        return right;
    }
}
