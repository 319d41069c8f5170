package SolnoFen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The result of a schema-only query: the statement's output columns over the rows given (none).
 * A column the table data (column lookups by lower-cased table name) describes comes as its table
 * gives it, with its key flag.
 */
class SchemaResults extends ListResultSource
{
    private Hashtable tableData = new Hashtable();

    public SchemaResults(Connection2 provider, BaseExpression statement, List rows) throws Exception {
        super(labels(statement), rows);
    }

    public void setTableData(Hashtable tableData) { this.tableData = tableData; }

    @Override
    public ColumnDef[] getColumns() {
        ColumnDef[] columns = super.getColumns();
        for (Object lookup : this.tableData.values())
            for (int i = 0; i < columns.length; i++) {
                ColumnDef column = ((ColumnLookup) lookup).getColumn(columns[i].getName());
                if (column != null) columns[i] = column;
            }
        return columns;
    }

    /** Each select item's name: its label, else its SQL. */
    private static String[] labels(BaseExpression statement) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object item : statement.getColumns())
            names.add(item instanceof Expression && ((Expression) item).getLabel() != null ? ((Expression) item).getLabel() : new SqlRenderer().toSql((Expression2) item));
        return names.toArray(new String[0]);
    }
}
