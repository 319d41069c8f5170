package SolnoFen;

/**
 * A join of a FROM source to the next one: its type (the same String instance for the same type),
 * its target and its ON condition.
 */
public interface JoinSpec {
    String getJoinType();

    FromSource getTarget();

    BooleanExpression getCondition();
}
