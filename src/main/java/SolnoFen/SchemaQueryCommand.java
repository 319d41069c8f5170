package SolnoFen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Implementation of SchemaOnly queries.
 */
class SchemaQueryCommand extends SelectCommand
{
	@Override
	protected void initialize() throws Exception
	{
		prepare();
	}

	/**
	 * For schema-only queries that the provider does not support itself,
	 * returns the output schema together with the key columns of the
	 * source table.  Otherwise the query is executed.
	 * @throws Exception 
	 */
	@Override
	protected ResultSource executeQuery() throws Exception
	{
		// The key-column shortcut runs only for schema-only requests the provider cannot answer
		// itself. Everything else goes to executeDefault.
		if (CommandBehaviors.isSchemaOnly(behavior) &&
			!provider.getBoolean(ProviderOption.SupportSchemaOnlyQuery, false))
		{
			Statement dataSource2 = querySource;
			FromSource fromSource = getFromSource();
			
			Hashtable tableData = new Hashtable();
			
			if (fromSource != null &&
				fromSource.getTable() != null)
			{
				// The lookup is asked to leave out remarks, defaults and types. Only the
				// names and key flags are read below.
				ColumnDefOptions columnOptions = new ColumnDefOptions();
				columnOptions.includeNames = true;
				columnOptions.includeRemarks = false;
				columnOptions.includeDefaults = false;
				columnOptions.includeTypes = false;
				
				ColumnDef[] columnDefs = provider.getColumns(
					fromSource.getCatalog(),
					fromSource.getSchema(),
					fromSource.getTable(),
					columnOptions);
				
				ExpressionList keyExpressions =
					new ExpressionList();
				
				for (int i = 0; i < columnDefs.length; i++)
				{
					if (columnDefs[i].isKey())
					{
						ColumnReference colref = 
							new ColumnReference(columnDefs[i].getColumnName());
						
						keyExpressions.add(colref);
					}	
				}
				
				// A table without key columns keeps the original querySource and an empty
				// tableData.
				if (keyExpressions.size() > 0)
				{
					JoinNode joinNode = new JoinNode(null);
					joinNode.setColumns(keyExpressions);
					joinNode.setFrom(tableSource);
					
					dataSource2 = new Statement(joinNode);
					
					ColumnLookup rawTableInfo = new ColumnLookup(columnDefs);
					// tableData is keyed by the lower-cased table name.
					tableData.put(fromSource.getTable().toLowerCase(), rawTableInfo);
				}
			}
				
			// The empty list means the result carries no rows, only schema.
			SchemaResults resultSet = new SchemaResults(
				provider, dataSource2.getStatement(), new ArrayList());
		
			resultSet.setTableData(tableData);
			
			return resultSet;
		}
		
		return executeDefault();
	}	
	
	/**
	 * The given source is ignored. querySource as already set is what gets executed.
	 */
	@Override
	public void setDataSource(Statement dataSource) throws Exception
	{
		// Nothing to set up for this command.
	}
	
	/**
	 * Prepares and executes the query on the connection.
	 * @throws Exception 
	 */
	@Override
	protected ResultSource executeDefault() throws Exception
	{
		DbConnection dbConnection = getConnection();
		
		QueryRequest dataSource = 
			new QueryRequest(querySource, getCommandFlags());
		
		int tabIndex = getExecuteFlags();
		
		command = dbConnection.createStatement(dataSource);
		
		ResultSource resultSet = dbConnection.execute(command, parameters, tabIndex);
		
		return resultSet;
	}
}
