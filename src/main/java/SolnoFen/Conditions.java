package SolnoFen;

import java.util.List;

/**
 * Builds WHERE conditions: a column compared with a text value, and conditions joined by AND or OR.
 */
public class Conditions
{
    public static Expression2 compare(String column, ComparisonOperator operator, String value) {
        return new ComparisonPredicate(new ColumnReference(column), operator, new ColumnExpression(SqlType.STRING, value));
    }

    /** The conditions joined left to right, or null when there are none. */
    public static Expression2 combine(List conditions, LogicalOperator operator) {
        Expression2 result = null;
        for (Object c : conditions)
            result = result == null ? (Expression2) c : new ComparisonExpression(result, operator, (Expression2) c);
        return result;
    }
}
