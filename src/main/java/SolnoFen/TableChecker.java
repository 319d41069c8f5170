package SolnoFen;

/** Checks a replicate table on the destination database against the active replicate table. */
public class TableChecker {

    /**
     * Whether the table is there; its columns must be those the active replicate table needs. A
     * missing table is an error unless it is optional.
     */
    public static boolean check(DbConnection connection, FromSource table, boolean optional) throws Exception {
        ColumnDef[] columns = connection.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        if (columns.length == 0) {
            if (optional) return false;
            throw new CoreException("ReplicateException", "The table " + table.getName() + " does not exist on the destination.");
        }
        ReplicateTable active = ReplicateTableRegistry.getActive();
        if (active != null && !active.validateColumns(columns))
            throw new CoreException("ReplicateException", "The table " + table.getName() + " does not have the columns a " + active.getClass().getSimpleName() + " needs.");
        return true;
    }
}
