/*
 * Wraps one TableMetadata under a table name and appends columns, keys, constraints, triggers,
 * views, named columns, properties and options to its collections. The alias falls back to the
 * table name when the metadata's alias is empty. Each add method writes straight into the wrapped
 * object, so a caller holding getMetadata sees every addition.
 */
package SolnoFen;

import java.util.Hashtable;
import java.util.Vector;

/**
 * this class collect the metadata of table.
 */
class TableMetadataCollector {
	String name, alias;
	TableMetadata  metadata;
	
	TableMetadataCollector(String f, TableMetadata f2) {
		name = f;
		metadata = f2;
		alias = f2.alias.equals("") ? f : f2.alias;
	}
	
	public void addColumns(TableMetadata col) {
		metadata.columns.add(col);
	}
	
	public void addKeys(TableMetadata col) {
		metadata.keys.add(col);
	}	

	public void addForeignKeys(TableMetadata col) {
		metadata.foreignKeys.add(col);
	}

	public void addConstraints(TableMetadata col) {
		metadata.constraints.add(col);
	}

	public void addUniqueKeys(TableMetadata col) {
		metadata.uniqueKeys.add(col);
	}

	public void addCheckConstraints(TableMetadata col) {
		metadata.checkConstraints.add(col);
	}

	public void addTriggers(TableMetadata col) {
		metadata.triggers.add(col);
	}

	public void addViews(TableMetadata col) {
		metadata.views.add(col);
	}

	public void putNamedColumn(String name, TableMetadata col) {
		metadata.namedColumns.put(name, col);
	}
	
	/**
	 * Replaces the whole type map instead of merging into it.
	 */
	public void setTypeMap(Hashtable<String, Vector<String>> tab) {
		metadata.typeMap = tab;
	}

	public void putProperty(String key, String val) {
		metadata.properties.put(key, val);
	}
	
	public void putOption(String key, String val) {
		metadata.options.put(key, val);
	}
	
	public String getName() {
		return name;
	}
	
	public TableMetadata getMetadata() {
		return metadata;
	}
}
