package SolnoFen;

import java.sql.Types;

/**
 * A table the replication keeps on the destination database. The registry's active table is the
 * prototype: newInstance makes one for a session, prepare checks the table, find reads the record
 * of a statement and getField its values.
 */
public abstract class ReplicateTable {

    public abstract boolean isActive();

    /** Whether the columns a table has on the destination are the ones this table needs. */
    public abstract boolean validateColumns(ColumnInfo[] columns);

    public abstract ReplicateTable newInstance(Connection2 session, DbConnection connection, FromSource table, TableContext context);

    public abstract void prepare() throws Exception;

    /** The record of the statement for the source and destination given, or null. */
    public abstract ReplicateRecord find(Statement statement, String source, String destination) throws Exception;

    public abstract Object getField(String field, ReplicateRecord record) throws Exception;

    /** Each needed column is there under its name (in any case) and with a type of its kind. */
    protected boolean compareColumns(ColumnInfo[] needed, ColumnInfo[] columns) {
        for (ColumnInfo n : needed) {
            boolean found = false;
            for (ColumnInfo c : columns) found |= n.name.equalsIgnoreCase(c.name) && kind(n.type) == kind(c.type);
            if (!found) return false;
        }
        return true;
    }

    /** Whole numbers of any size are one kind (a database may keep them all as NUMBER), and so are texts. */
    private static int kind(int type) {
        switch (type) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.NUMERIC: return Types.DECIMAL;
            case Types.CHAR: case Types.NVARCHAR: case Types.NCHAR: case Types.LONGVARCHAR: return Types.VARCHAR;
            default: return type;
        }
    }

    protected String buildColumnList(ColumnInfo[] columns) {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) names[i] = columns[i].name;
        return StringUtils.join(", ", names);
    }

    /** The first row sql gives with its @name parameters bound, or null when it gives none. */
    protected Object[] querySingleRow(DbConnection connection, String sql, ColumnValueList parameters) throws Exception {
        StatementHandle handle = connection.createStatement(new QueryRequest(Statement.fromSql(sql), 0));
        ResultSource rows = null;
        try {
            rows = connection.execute(handle, parameters, 0);
            if (!rows.isLastChunk()) return null;
            Object[] row = new Object[rows.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = rows.getObject(i);
            return row;
        } finally {
            if (rows != null) rows.closeReader();
            connection.closeStatement(handle);
        }
    }
}
