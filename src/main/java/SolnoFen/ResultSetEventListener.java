/*
 * Callbacks for result set events: row count, column flags, column names and descriptions, and raw
 * data chunks with id, offset and length.
 */
package SolnoFen;

public abstract interface ResultSetEventListener
{
	public abstract void onColumnFlags(int columnIndex, boolean[] flags);

	public abstract void onRowCount(int rowCount);

	public abstract void onColumnDescribed(String columnName, int columnType, int columnSize, String typeName, boolean[] flags);

	public abstract void onColumnNames(String columnNames[], boolean[] flags);

	public abstract void onChunkReceived(byte[] data, String chunkId, long offset, int length);
}
