package SolnoFen;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Helpers for the values the built-in functions work on. */
public class FunctionNames
{
    private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList("COUNT", "COUNT_BIG", "SUM", "AVG", "MIN", "MAX",
            "STDDEV", "VARIANCE", "MEDIAN", "LISTAGG", "ARRAY_AGG", "ANY_VALUE"));

    public static boolean isAggregate(String name) {
        return name != null && AGGREGATES.contains(StringUtils.normalize(name));
    }

    /**
     * Adds to found each select item that matcher matches (0) of the queries inside root (FROM
     * subqueries, subqueries in conditions), where the names root selects are given values.
     */
    public static void findMatches(Expression2 root, ExpressionList found, ExpressionMatcher matcher) {
        for (Expression2 child : ExpressionWalker.children(root))
            findItems(child, found, matcher);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void findItems(Expression2 node, ExpressionList found, ExpressionMatcher matcher) {
        if (node instanceof QueryBlock)
            for (Expression2 item : ((QueryBlock) node).getSelectList())
                if (item instanceof Expression && matcher.match((Expression) item) == 0)
                    found.add(item);
        for (Expression2 child : ExpressionWalker.children(node))
            findItems(child, found, matcher);
    }

    /** A temporary table's name ends with #TEMP. */
    public static boolean isTemporaryTable(String table) {
        return table != null && table.toUpperCase().endsWith("#TEMP");
    }

    /** The value with its kind; a value of no known kind is taken as its text. */
    public static TypedValue toValue(Object value) {
        if (value == null) return new TypedValue(ValueType.NULL, null);
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return new TypedValue(ValueType.INTEGER, ((Number) value).intValue());
        if (value instanceof Long) return new TypedValue(ValueType.LONG, value);
        if (value instanceof Double || value instanceof Float) return new TypedValue(ValueType.DOUBLE, ((Number) value).doubleValue());
        if (value instanceof BigDecimal) return new TypedValue(ValueType.DECIMAL, value);
        if (value instanceof Boolean) return new TypedValue(ValueType.BOOLEAN, value);
        if (value instanceof DateTimeValue) return new TypedValue(ValueType.DATETIME, value);
        return new TypedValue(ValueType.STRING, value.toString());
    }
}
