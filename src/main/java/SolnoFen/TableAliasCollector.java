/*
 * Walks a query and records, for each table reference, its lower-cased alias (or its table name
 * when there is no alias) mapped to the table name, together with a list of the distinct database
 * names seen.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class TableAliasCollector extends QueryVisitor {
	private List<String>  tables = new ArrayList<String>();
	private Hashtable<String,String> aliasToTable = new Hashtable<String,String>(); 
	public Hashtable<String,String> getAliases() { return aliasToTable; }
	public List<String> getTableNames() { return tables; }
	
	@Override
	protected FromSource visitTableName(FromSource tableName) throws Exception {
		if (null==tableName)
			return super.visitTableName(tableName);
		
		String alias = tableName.getAlias();
		String table = tableName.getTableName();
		// A later reference with the same lower-cased key replaces an earlier one; for example,
		// alias O for orders is stored under o.
		if (null==alias)
			aliasToTable.put(table.toLowerCase(), table);
		else
			aliasToTable.put(alias.toLowerCase(), table);
		
		String dbName = tableName.getDatabaseName();
		if (!StringUtils.isEmpty(dbName)) {
			if (!tables.contains(dbName))
				tables.add(dbName);
		}
			
		return super.visitTableName(tableName);
	}
}
