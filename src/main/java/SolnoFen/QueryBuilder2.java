package SolnoFen;

/**
 * Readies a SELECT for writing back in the service's SQL: the rewrites the service needs are made
 * on its tree (IIF, IF and NULLIF become CASE, LOG10 becomes LOG(10, x)).
 */
public class QueryBuilder2
{
    public void apply(Statement statement) throws Exception {
        if (statement.getType() == StatementType.SELECT && statement.getExpression() != null) {
            TransformRewriter.forPushdown().rewrite(statement.getExpression());
        }
    }
}
