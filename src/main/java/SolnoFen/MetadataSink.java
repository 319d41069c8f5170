/*
 * Callback contract for metadata output. It receives a status code with text, plus column, key,
 * index, comment and table entries, each written in one call with its fields passed as plain
 * values.
 */
package SolnoFen;

/**
 * Receives metadata entries.
 */
public interface MetadataSink
{
	void reportCode(int code, String text);

	void writeColumn(
		String table, 
		String column, 
		String remarks,
		boolean isNullable,
		String type, 
		int size, 
		String name);

	void writeKeys(
		String columns,
		String table,
		String[] keys);

	void writeIndex(
		String columns,
		String remarks,
		String table,
		String schema,
		String indexName,
		String columnName,
		String sortOrder,
		int type,
		int position);

	void writeComment(String text);
	
	void writeTable(
		String table,
		String schema,
		String keyColumns,
		int remarks,
		String type,
		int data,
		String flags,
		String columnCount,
		String indexColumns,
		boolean name);
}
