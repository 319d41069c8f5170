package SolnoFen;

/** A statement rebuilt around a rewritten syntax tree, its SQL text kept for passthrough. */
public class ParsedQuery extends Statement
{
    public ParsedQuery(String sql, BaseExpression expression, SqlOptions options) {
        super(sql, expression);
    }
}
