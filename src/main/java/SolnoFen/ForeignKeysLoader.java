/*
 * Runs three metadata queries in a fixed order with this object as the row sink: imported keys,
 * then primary keys, then columns. The phase field tells addRow which pass is producing rows. The
 * first two passes fill lookup tables keyed by "database.schema.table.column", and the column pass
 * copies each column row into the request's result row. A column row whose key matches gets its
 * foreign-key references and primary key constraint name written in. The order is required because
 * column rows can only be enriched once both tables are filled.
 */
package SolnoFen;

import java.util.Hashtable;
import java.util.Vector;

public class ForeignKeysLoader extends BaseCommand implements RowSink, Operation{

	/**
	 * Selects how addRow treats incoming rows; the initial 0 falls into the emit branch like the
	 * column pass.
	 */
	private int phase = 0;
	private static final int PASS_IMPORTED = 1; 
	private static final int PASS_PRIMARY = 2; 
	private static final int PASS_COLUMN = 3; 
	/**
	 * Maps a column key to a Vector of imported-key rows, because one column can belong to several
	 * foreign keys.
	 */
	private Hashtable importedKeys = new Hashtable();
	/**
	 * Maps a column key to a single primary-key row.
	 */
	private Hashtable primaryKeys = new Hashtable();
	
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void execute(CommandRequest request) throws CoreException {
		// Must run before collectKeys, which reads the inherited request and properties fields.
		initialize(request);
		try {
			collectKeys();
		} catch (CoreException ex) {
			throw ex;
		} catch (Exception ex) {
			// Non-core exceptions are wrapped so callers only see CoreException.
			throw new CoreException("CoreException", StringUtils.getMessage(ex), ex);
		}
	}

	@Override
	public void addRow(JsonNode row) throws CoreException {
		if (phase == PASS_IMPORTED) {
			String key = importedKeyName(row);
			// Groups rows by column key so emitRow can list every foreign key on that column.
			if (importedKeys.containsKey(key)) {
				((Vector) importedKeys.get(key)).add(row);
			} else {
				Vector vector = new Vector();
				vector.add(row);
				importedKeys.put(key, vector);
			}
		} else if (phase == PASS_PRIMARY) {
			String key = primaryKeyName(row);
			// Only the first row for a key is kept; later duplicates are ignored.
			if (!primaryKeys.containsKey(key)) {
				primaryKeys.put(key, row);
			}
		} else {
			// Reached in the column pass and for any other phase value, including the initial 0.
			emitRow(row);
		}
	}

	private void collectKeys() throws CoreException {
		// Imported keys
		importedKeys.clear();
		phase = PASS_IMPORTED;
		// The "objecttype" property selects which metadata the following scanTable call queries.
		properties.setString("objecttype", "importedkeys");
		scanTable(request);
		// Primary keys
		primaryKeys.clear();
		phase = PASS_PRIMARY;
		properties.setString("objecttype", "primarykeys");
		scanTable(request);
		// Columns
		phase = PASS_COLUMN;
		properties.setString("objecttype", "column");
		scanTable(request);
	}

	private String importedKeyName(JsonNode row) throws CoreException {
		String database = row.getString("fk_database_name");
		String schema = row.getString("fk_schema_name");
		String table = row.getString("fk_table_name");
		String column = row.getString("fk_column_name");
		// Example: database "db", schema "dbo", table "orders", column "cust_id" gives
		// "db.dbo.orders.cust_id".
		return StringUtils.format("{0}.{1}.{2}.{3}", new String[] {database, schema, table, column});
	}
	
	private String primaryKeyName(JsonNode row) throws CoreException {
		String database = row.getString("database_name");
		String schema = row.getString("schema_name");
		String table = row.getString("table_name");
		String column = row.getString("column_name");
		return StringUtils.format("{0}.{1}.{2}.{3}", new String[] {database, schema, table, column});
	}

	/**
	 * Builds the same dotted key from the column query's field names, so column rows can be
	 * matched against both lookup tables.
	 */
	private String baseKeyName(JsonNode row) throws CoreException {
		String database = row.getString("BaseCatalogName");
		String schema = row.getString("BaseSchemaName");
		String table = row.getString("TableName");
		String column = row.getString("ColumnName");
		return StringUtils.format("{0}.{1}.{2}.{3}", new String[] {database, schema, table, column});
	}

	private String foreignKeyConstraint(JsonNode row) throws CoreException {
		String name = row.getString("fk_name");
		String database = row.getString("pk_database_name");
		String schema = row.getString("pk_schema_name");
		String table = row.getString("pk_table_name");
		String column = row.getString("pk_column_name");
		// Example: "[fk_cust]=[db].[dbo].[customers].[id]".
		return StringUtils.format("[{0}]=[{1}].[{2}].[{3}].[{4}]", new String[] {name, database, schema, table, column});
	}

	private void emitRow(JsonNode row) throws CoreException {
		// Add key information
		JsonNode newrow = this.request.getResultRow();
		newrow.setStrict(true);
		// The result row starts out with the source row's column map before any values are
		// replaced.
		newrow.fromMap(row.toMap());
		// Merge with imported and primary keys
		String key = baseKeyName(row);
		if (importedKeys.containsKey(key) || primaryKeys.containsKey(key)) {
			// Replacements are made in a clone of the row's value list. fromList is called again
			// after each change, so the references and primary-key edits build on each other.
			Vector vrowlist = (Vector) row.toList().clone();
			if (importedKeys.containsKey(key)) {
				StringBuilder keydefs = new StringBuilder();
				Vector vector = (Vector) importedKeys.get(key);
				for (int i = 0; i < vector.size(); i++) {
					JsonNode importKeyRow = (JsonNode) vector.get(i);
					keydefs.append(foreignKeyConstraint(importKeyRow)).append(",");
				}
				// Removes the trailing comma. For example, "A,B," becomes "A,B".
				if (keydefs.length() > 0) {
					keydefs.deleteCharAt(keydefs.length() - 1);
				}
				if (keydefs.length() > 0) {
					// row.toMap() is used here to look up the position of the "references" column,
					// which must be present as an Integer or the cast fails.
					int idx = (Integer) row.toMap().get("References".toLowerCase());
					vrowlist.set(idx, keydefs.toString());
					newrow.fromList(vrowlist);
				}
			}
			if (primaryKeys.containsKey(key)) {
				JsonNode pkeyRow = (JsonNode) primaryKeys.get(key);
				String primaryKeyName = pkeyRow.getString("constraint_name");
				if (!StringUtils.isEmpty(primaryKeyName)) {
					// The "primarykeyname" position is looked up the same way as "references".
					int idx = (Integer) row.toMap().get("PrimaryKeyName".toLowerCase());
					vrowlist.set(idx, primaryKeyName);
					newrow.fromList(vrowlist);
				}
			}
		} else { // just emits raw row
			newrow.fromList((Vector) row.toList().clone());
		}
		// Commits once per column row, whether or not it was enriched.
		this.request.commitResult();
	}

	private void scanTable(CommandRequest request) throws CoreException {
		try {
			// Catalog comes from the "CatalogName" request parameter first, then the "database"
			// property, then "_persist_sessiondatabase".
			String catalog = request.getParameter("CatalogName");
			if (StringUtils.isEmpty(catalog)) {
				catalog = properties.getString("database");
				if (StringUtils.isEmpty(catalog)) {
					catalog = properties.getString("_persist_sessiondatabase");
				}
			}
			// Schema uses the same fallback order: the request parameter, then "schema", then
			// "_persist_sessionschema".
			String schema = request.getParameter("SchemaName");
			if (StringUtils.isEmpty(schema)) {
				schema = properties.getString("schema");
				if (StringUtils.isEmpty(schema)) {
					schema = properties.getString("_persist_sessionschema");
				}
			}
			// The catalog and schema properties are set only when non-empty, so an empty value
			// never overwrites an earlier one.
			if (!StringUtils.isEmpty(catalog)) {
				properties.setString("CatalogName", catalog);
			}
			if (!StringUtils.isEmpty(schema)) {
				properties.setString("SchemaName", schema);
			}
			// TableName is always copied from the request, so the query is limited to that table
			// if one is given.
			properties.setString("TableName", request.getParameter("TableName"));
			((CommandExecutor) request).execute(new MetadataQuery(), properties, this);
		} catch (RetryableException ex) {
			throw ex;
		} catch (Exception ex) {
			// CoreException is rethrown as is, and any other exception is wrapped.
			if (ex instanceof CoreException) {
				throw (CoreException) ex;
			} else {
				throw new CoreException("CoreException", StringUtils.getMessage(ex), ex);
			}
		}
	}
}
