/*
 * Listener callbacks for row details of a table and for arrays of row flags.
 */
package SolnoFen;

public interface TableListener extends EventSink {
    public void onRow(int rowIndex, String schemaName, String tableName, long rowSize, String alias, String label, String key);

    public void onRowFlags(int flagType, int index, boolean[] flags);
}
