package SolnoFen;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;

/**
 * A system table the program answers itself (sys_tabletypes, sys_querystats): its columns, the
 * map from their names to positions its rows are made with, and its rows for a query.
 */
public abstract class VirtualTable
{
    protected final String tableName;
    protected int columnCount;
    protected ExtraColumn[] extraColumns = new ExtraColumn[0];
    protected ColumnInfo[] columns;
    /** Column name to position, for the rows. */
    protected HashMap<String, Integer> columnMetas;
    protected HashMap<String, Integer> metadata;

    protected VirtualTable(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() { return this.tableName; }
    public ColumnInfo[] getColumns() { return this.columns; }

    /** Run once the columns are set: the rows' name map is made from them. */
    public void initialize() throws Exception {
        this.columnMetas = new HashMap<String, Integer>();
        for (int i = 0; i < this.columns.length; i++) this.columnMetas.put(this.columns[i].name, i);
        this.metadata = this.columnMetas;
    }

    public abstract List<JsonNode> getRows(DbConnection connection, QueryBlock query, QueryParameters parameters) throws Exception;

    protected ColumnDef createStringColumn(int index, String name, int size) {
        return column(index, name, Types.VARCHAR, size);
    }

    protected ColumnDef createDateTimeColumn(int index, String name) {
        return column(index, name, Types.TIMESTAMP, 19);
    }

    protected ColumnDef createBooleanColumn(int index, String name) {
        return column(index, name, Types.BOOLEAN, 5);
    }

    protected ColumnDef createNumberColumn(int index, String name) {
        return column(index, name, Types.INTEGER, 10);
    }

    private ColumnDef column(int index, String name, int type, int size) {
        return new ColumnDef(index, "", "", this.tableName, name, type, 0, 0, 0, size, false, false, false, true, false, false, false, null, null, null);
    }

    /** The value the query's condition gives the column (column = value, alone or under AND), or null. */
    protected String getFilterValue(QueryBlock query, String column, QueryParameters parameters) throws Exception {
        return query == null ? null : filterValue(query.getCondition(), column, parameters);
    }

    private static String filterValue(Expression2 condition, String column, QueryParameters parameters) throws Exception {
        if (condition instanceof ComparisonExpression && ((ComparisonExpression) condition).getOperator() == LogicalOperator.And) {
            String v = filterValue(((ComparisonExpression) condition).getLeft(), column, parameters);
            return v != null ? v : filterValue(((ComparisonExpression) condition).getRight(), column, parameters);
        }
        if (condition instanceof ComparisonPredicate && ((ComparisonPredicate) condition).getOperator() == ComparisonOperator.EQUAL) {
            ComparisonPredicate p = (ComparisonPredicate) condition;
            if (p.getLeft() instanceof Expression && StringUtils.equalsIgnoreCase(((Expression) p.getLeft()).getColumnName(), column)) {
                return parameters == null ? null : parameters.valueOf(p.getRight());
            }
        }
        return null;
    }
}
