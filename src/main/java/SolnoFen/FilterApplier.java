package SolnoFen;

import java.util.List;

/** Adds to a query block the condition of each filter on a table its FROM names (by table name). */
class FilterApplier {
    private final List<QueryFilter> filters;

    public FilterApplier(List<QueryFilter> filters) {
        this.filters = filters;
    }

    public void apply(QueryBlockHolder holder) {
        for (QueryFilter filter : filters)
            for (FromSource s = holder.getBlock().getFrom(); s != null; s = s.getJoinTable())
                if (!s.isNested() && StringUtils.equalsIgnoreCase(filter.getTable(), s.getTableName())) {
                    holder.addCondition(filter.getCondition());
                    break;
                }
    }
}
