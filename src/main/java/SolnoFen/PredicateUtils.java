/*
 * Recognizes a condition of the shape a.x = b.y: an equality ComparisonPredicate whose both sides
 * are column references; anything else gives false.
 */
package SolnoFen;

/** Tests on conditions. */
class PredicateUtils {

    /** True for column = column. */
    static boolean isColumnEquality(BooleanExpression condition) {
        if (!(condition instanceof ComparisonPredicate))
            return false;
        ComparisonPredicate p = (ComparisonPredicate) condition;
        return p.getOperator() == ComparisonOperator.EQUAL && p.getLeft() instanceof ColumnReference && p.getRight() instanceof ColumnReference;
    }
}
