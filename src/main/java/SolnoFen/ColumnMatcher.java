package SolnoFen;

/**
 * Tells whether a select item is the one a column names: its alias or name is the column's name
 * (case-insensitive), and a qualifier on both sides is the same.
 */
class ColumnMatcher {

    public boolean matches(ColumnReference column, Expression item) {
        return matches(column.getQualifier(), column.getName(), item);
    }

    public boolean matches(String qualifier, String name, Expression item) {
        if (name == null || qualifier != null && item.getQualifier() != null && !StringUtils.equalsIgnoreCase(qualifier, item.getQualifier()))
            return false;
        return StringUtils.equalsIgnoreCase(name, item.getAlias()) || StringUtils.equalsIgnoreCase(name, item.getName());
    }
}
