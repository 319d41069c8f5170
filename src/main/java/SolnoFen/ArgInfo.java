package SolnoFen;

/**
 * What the planner knows of a function argument or result: the column it comes from, or the
 * constant it is (either may be null).
 */
public interface ArgInfo
{
    ColumnMetaImpl getMeta();
    TypedValue getConstant();
}
