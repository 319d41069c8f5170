package SolnoFen;

/**
 * Writes a table reference for a FROM clause: its quoted catalog, schema and table, and "AS" its
 * quoted alias when it has one.
 */
public class SqlSelectBuilder
{
    public String build(TableIdentifier table) {
        StringBuilder sql = new StringBuilder();
        for (String part : new String[] {table.getCatalog(), table.getSchema(), table.getTable()}) {
            if (!StringUtils.isNullOrEmpty(part)) {
                if (sql.length() > 0) sql.append(".");
                sql.append(SqlUtil.quoteIdentifier(part));
            }
        }
        if (!StringUtils.isNullOrEmpty(table.getAlias())) {
            sql.append(" AS ").append(SqlUtil.quoteIdentifier(table.getAlias()));
        }
        return sql.toString();
    }
}
