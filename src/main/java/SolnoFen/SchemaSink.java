/*
 * Callback contract for schema events, each method taking the schema name first. The events cover
 * the start and end of a schema and tables created, altered, defined, filtered or dropped. They
 * also cover columns and column changes, indexes, views and triggers, foreign keys, blob markers,
 * column positions, generator values and column resizes. Many methods also take an int array named
 * info alongside a String array named desc. The interface extends SchemaBase and adds no state of
 * its own.
 */
package SolnoFen;

public interface SchemaSink extends SchemaBase {
	void onSchemaStart(String schema);
	void onTableCreated(String schema, int type, String table);
	void onTableAltered(String schema, int type, String table, String action);
	void onSchemaEnd(String schema);
	void onTableDropped(String schema, int type, String table);
	void onColumnInfo(String schema, String table, String column, String[] info);
	void onIndexCreated(String schema, String table, String index, boolean ifNotExists, int[] info, String[] desc);
	void onTableStatement(String schema, String table, boolean ifExists, int[] info, String[] desc);
	void onViewCreated(String schema, String view, String query, boolean temp, String[] cols, String[] filters, int[] info, String[] desc);
	void onTableColumns(String schema, String table, boolean columns, int[] info, String[] desc);
	void onTableColumnsChanged(String schema, String table, boolean columns, int[] info, String[] desc);
	void onViewDropped(String schema, String view, long timestamp, boolean ifExists, String[] type, int[] info, String[] desc);
	void onTableFiltered(String schema, String table, boolean columns, String[] ignored, int[] info, String[] desc);
	void onIndexDropped(String schema, String index, boolean ifExists, String[] toCheck, int[] info, String[] desc);
	void onTriggerCreated(String schema, String trigger, String table, boolean temp, int[] info, String[] desc);
	void onTableDefined(String schema, String table, long version, boolean temp, boolean ifExists, boolean withoutRowid, String[] toCheck, int[] info, String[] desc);
	void onForeignKey(String schema, String table, int thisPos, String key, String column, String[] otherPos, String[] otherTable, boolean[] otherColumns);
	void onBlobMarkers(String schema, int blobPos, boolean[] markers);
	void onColumnPosition(String schema, String table, int pos);
	void onGeneratorValue(String schema, String generator, int length, long generatorSeqId, byte[] row);
	void onColumnResized(String schema, String table, int newLength, int oldLength, String defaultValue);
}
