/*
 * Static checks over a parsed SQL query that classify its shape. They test whether select items
 * contain aggregate calls, whether a block has several joins, whether it is a plain aggregate over
 * columns, and whether a chain of FROM sources joined on column equalities qualifies for pushdown.
 * The join checks walk the FROM tree recursively, through getJoin().getTarget() for chained
 * sources and getNested() for nested ones.
 */
package SolnoFen;

import java.util.Iterator;

class QueryAnalyzer
{
    /**
     * isSimpleAggregate compares table names against the same literal text, not this constant.
     */
    protected static final String NO_TABLE_MARKER = "NO_TABLE_QUERY_TABLE";
    
    /**
     * Stops at the first item for which containsAggregate is true.
     */
    public static boolean hasAggregate(final ExpressionList<Expression> list) {
        boolean b = false;
        final Iterator<Expression> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (containsAggregate(iterator.next())) {
                b = true;
                break;
            }
        }
        return b;
    }
    
    /**
     * Only FunctionCall nodes are examined; any other expression returns false without its
     * children being looked at. A call that is not itself an aggregate is searched through its
     * arguments, so a call wrapping an aggregate call counts.
     */
    public static boolean containsAggregate(final Expression2 expression2) {
        boolean b = false;
        if (expression2 instanceof FunctionCall) {
            final FunctionCall functionCall = (FunctionCall)expression2;
            final ExpressionList arguments = functionCall.getArguments();
            if (FunctionNames.isAggregate(functionCall.getName())) {
                b = true;
            }
            else {
                final Iterator<Expression2> iterator = (Iterator<Expression2>)arguments.iterator();
                while (iterator.hasNext()) {
                    if (containsAggregate(iterator.next())) {
                        b = true;
                        break;
                    }
                }
            }
        }
        return b;
    }
    
    protected static boolean hasMultiJoin(final QueryBlock queryBlock) {
        boolean b = false;
        if (queryBlock instanceof JoinNode) {
            final JoinNode joinNode = (JoinNode)queryBlock;
            // True only for a JoinNode that holds more than one join.
            if (joinNode.getJoins().size() > 1) {
                b = true;
            }
        }
        return b;
    }
    
    protected static boolean isSimpleAggregate(final QueryBlock queryBlock) {
        // Any GROUP BY rules the block out.
        if (queryBlock.getGroupBy().size() > 0) {
            return false;
        }
        final ExpressionList expressions = queryBlock.getSelectList();
        // b records at least one qualifying item and b2 any disqualifying one; the block qualifies
        // only with b set and b2 clear. Aggregate calls whose first arguments are all column
        // references qualify, while one whose first argument is any other expression does not.
        boolean b = false;
        boolean b2 = false;
        final Iterator<Expression> iterator = expressions.iterator();
        while (iterator.hasNext()) {
            final Expression expression = iterator.next();
            if (expression instanceof FunctionCall) {
                final FunctionCall functionCall = (FunctionCall)expression;
                final String name = functionCall.getName();
                // SUM, COUNT and COUNT_BIG rule the block out at once, whatever else is selected.
                if (StringUtils.isEqual("SUM", StringUtils.normalize(name)) || StringUtils.isEqual("COUNT", StringUtils.normalize(name)) || StringUtils.isEqual("COUNT_BIG", StringUtils.normalize(name))) {
                    return false;
                }
                // Calls that are not aggregates change neither flag.
                if (!FunctionNames.isAggregate(name)) {
                    continue;
                }
                if (functionCall.getArguments().get(0) instanceof ColumnReference) {
                    b = true;
                }
                else {
                    b2 = true;
                }
            }
            else if (expression instanceof ColumnExpr) {
                // A column item qualifies only when the block has no FROM or reads the no-table
                // marker; otherwise it changes neither flag.
                if (null == queryBlock.getFrom() || StringUtils.isEqual("NO_TABLE_QUERY_TABLE", queryBlock.getTableName())) {
                    b = true;
                }
            }
            else {
                // Any other kind of select item disqualifies the block.
                b2 = true;
            }
        }
        return !b2 && b;
    }
    
    /**
     * True when this source, or a later one reached through join targets, is nested. The chain is
     * followed only through sources that are not nested.
     */
    protected static boolean hasJoinSource(final FromSource fromSource) {
        boolean b = false;
        if (fromSource.isNested()) {
            b = true;
        }
        else if (fromSource.hasJoin()) {
            b = hasJoinSource(fromSource.getJoin().getTarget());
        }
        return b;
    }
    
    /**
     * A nested source must first pass the check itself. For a join, the near side is this source
     * or, when it is nested, the last source of its nested chain; the far side is the join target
     * with its nesting unwrapped. The condition must be missing or equate columns of those two
     * sides, and a far side that joins further must use the same join type; the check then repeats
     * from the far side. A chain of joins of one type on column equalities passes, while a change
     * of type along it fails.
     */
    protected static boolean isPushdownEligible(final FromSource fromSource) {
        boolean b = true;
        if (fromSource.isNested()) {
            b = isPushdownEligible(fromSource.getNested());
        }
        if (b) {
            if (fromSource.hasJoin()) {
                final JoinSpec join = fromSource.getJoin();
                FromSource fromSource2 = fromSource;
                if (fromSource.isNested()) {
                    fromSource2 = findLeftmost(fromSource.getNested());
                }
                final FromSource innermost = findInnermost(join.getTarget());
                boolean b2 = matchesJoinColumns(join.getCondition(), fromSource2, innermost) || null == join.getCondition();
                if (innermost.hasJoin()) {
                    b2 = (join.getJoinType() == innermost.getJoin().getJoinType() && b2);
                }
                b = (b && b2);
                if (b) {
                    b = isPushdownEligible(innermost);
                }
            }
            else {
                b = true;
            }
        }
        return b;
    }
    
    /**
     * Equality such as a.id = b.aid between sources aliased a and b matches in either orientation,
     * and table names are compared as an alternative to aliases. Anything other than a
     * column-equality comparison gives false.
     */
    protected static boolean matchesJoinColumns(final BooleanExpression booleanExpression, final FromSource fromSource, final FromSource fromSource2) {
        boolean b = false;
        if (booleanExpression instanceof ComparisonPredicate && PredicateUtils.isColumnEquality(booleanExpression)) {
            final ColumnReference columnReference = (ColumnReference)((ComparisonPredicate)booleanExpression).getLeft();
            final ColumnReference columnReference2 = (ColumnReference)((ComparisonPredicate)booleanExpression).getRight();
            final boolean b2 = StringUtils.isEqual(fromSource.getAlias(), columnReference.getQualifier()) && StringUtils.isEqual(fromSource2.getAlias(), columnReference2.getQualifier());
            final boolean b3 = StringUtils.isEqual(fromSource.getAlias(), columnReference2.getQualifier()) && StringUtils.isEqual(fromSource2.getAlias(), columnReference.getQualifier());
            final boolean b4 = StringUtils.isEqual(fromSource.getName(), columnReference.getTable().getName()) && StringUtils.isEqual(fromSource2.getName(), columnReference2.getTable().getName());
            final boolean b5 = StringUtils.isEqual(fromSource.getName(), columnReference2.getTable().getName()) && StringUtils.isEqual(fromSource2.getName(), columnReference.getTable().getName());
            if (b2 || b3 || b4 || b5) {
                b = true;
            }
        }
        return b;
    }
    
    /**
     * A missing join is accepted. Otherwise this join's condition, and that of each following join
     * along the chain, must be a column equality.
     */
    protected static boolean isJoinSafe(final JoinSpec joinSpec) {
        boolean b = true;
        if (joinSpec != null) {
            b = PredicateUtils.isColumnEquality(joinSpec.getCondition());
            if (b) {
                b = isJoinSafe(joinSpec.getTarget().getJoin());
            }
        }
        return b;
    }
    
    /**
     * Follows join targets to the last source of the chain, the one with no further join.
     */
    private static FromSource findLeftmost(final FromSource fromSource) {
        FromSource fromSource2 = fromSource;
        if (fromSource.hasJoin()) {
            fromSource2 = findLeftmost(fromSource.getJoin().getTarget());
        }
        return fromSource2;
    }
    
    /**
     * Strips nesting until it reaches a source that is not nested.
     */
    private static FromSource findInnermost(final FromSource fromSource) {
        FromSource fromSource2 = fromSource;
        if (fromSource.isNested()) {
            fromSource2 = findInnermost(fromSource.getNested());
        }
        return fromSource2;
    }
}
