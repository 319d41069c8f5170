/*
 * Callback contract for table data events: columns and indexes added or removed, row start, row
 * values and row end, and blob inserts and updates carrying raw bytes and a boolean marker array.
 */
package SolnoFen;

public interface SqlDataSink {
	void onColumnAdded(String schema, int table, int pos, String column);
	void onIndexAdded(String schema, int table, String index);
	void onColumnRemoved(String schema, int table, int pos, String column);
	void onRowStart(int schema, String name);
	void onRowValues(int row, String name, int tablePos, String tableName, String type, String affinity, String column, boolean rowExists, byte[] data, String guid, int location);
	void onBlobInsert(String schema, int table, byte[] data, String tableName, String blobFields, String tableFields, boolean[] markers);
	void onBlobUpdate(String schema, int table, byte[] data, String tableName, String blobId, String fields, boolean[] markers);
	void onRowEnd(String schema, int table, String name);
}
