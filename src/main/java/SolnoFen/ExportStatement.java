package SolnoFen;

import java.sql.Types;

/**
 * SELECT INTO statement that can write the selected rows to an export
 * target given as a URL, such as csv://...
 */
class ExportStatement extends SelectCommand
{
	/**
	 * Target of the SELECT INTO. It names both the created table and the INSERT target.
	 */
	private FromSource sourceInfo;
	private String sourceQuery;
	/**
	 * Set only when the target text contains "://". While it is null or empty, executeQuery
	 * returns the select results unchanged.
	 */
	private String exportFormat;
	private String exportUrl;
	
	@Override
	protected void initialize() throws Exception
	{
		// Get the target of the SELECT INTO.
		SelectIntoClause sourceSetup = querySource.getSelectInto();
		this.sourceInfo = sourceSetup.getTarget();
		this.sourceQuery = sourceSetup.getTargetText();
		
        // Use the first non-empty value of the target text, catalog,
        // schema and table.
        String s = this.sourceQuery;
        FromSource fromSource = this.sourceInfo;
        
        if (StringUtils.isNullOrEmpty(s))
        {
            s = fromSource.getCatalog();
        }
        
        if (StringUtils.isNullOrEmpty(s))
        {
            s = fromSource.getSchema();
        }
        
        if (StringUtils.isNullOrEmpty(s))
        {
            s = fromSource.getTable();
        }
        
        // Look for a URL.
        String[] parts = splitUrl(s);
        // splitUrl returns either null or two parts, so this check only fails when no "://" was
        // found, which leaves both export fields unset.
        if (parts != null &&
        	parts.length == 2)
        {
            this.exportFormat = parts[0];
            this.exportUrl = parts[1];
        }
        
        // Regenerate the select text in the configured dialect.
        if (!StringUtils.isNullOrEmpty(this.exportFormat))
        {
        	// With no dialect option, Sqlite is used. A BaseDialect instance is used and also
        	// passed to the parser. Any other value is cast to a String naming a dialect, so a
        	// non-String value throws ClassCastException.
        	Object dialectObj = provider.getOption(ProviderOption.Dialect);
			if (null == dialectObj)
			{
	            querySource = Statement.fromSql(
	            	Dialect.forName("Sqlite").toSql(sourceSetup.getSelectStatement()));
			}
			else if (dialectObj instanceof BaseDialect)
			{
	            querySource = 
	            	Statement.fromSql(
	            		Dialect.forDialect((BaseDialect)dialectObj).toSql(sourceSetup.getSelectStatement()),
	            		(BaseDialect)dialectObj);
			}
			else
			{
	            querySource = Statement.fromSql(
	            	Dialect.forName((String)dialectObj).toSql(sourceSetup.getSelectStatement()));
			}
        }
        
		// Runs after querySource may have been replaced, so the base setup works on the
		// regenerated statement.
		super.initialize();
	}
	
	@Override
	protected void validateSelectInto() throws Exception
	{
		super.validateSelectInto();
		
		// Rejects a SELECT INTO when the provider reports no support for capability 512.
		if (selectInto &&
			!provider.supports(512))
		{
			throw ErrorFactory.create(
				"SelectIntoStatement",
				"The provider does not allow the \"{0}\" operation.",
				new Object[] {"SELECT INTO"});
		}
	}

	@Override
	protected ResultSource executeQuery() throws Exception
	{
		// The source query runs first. Its reader is closed in the finally block whether or not
		// the export succeeds.
		ResultSource inner = super.executeQuery();
		
		// Without an export target, return the results as they are.
		// Otherwise, push the rows out to the target.
		if (StringUtils.isNullOrEmpty(exportFormat))
		{
			return inner;
		}
		else
		{
			DbConnection exporter = null;
			try
			{
				// Rebuild the target connection string with the OutputBom setting.
				ConnStringBuilder connString = new ConnStringBuilder();
				ConnStringParser parser = new ConnStringParser(exportUrl);
				KeyValuePair kvp;
				while ((kvp = parser.next()) != null)
				{
					connString.set(kvp.originalKey, kvp.value);
				}
				connString.set(
					"OutputBom",
					StringUtils.toText(provider.getBooleanProperty("OutputBom", true)));
				exportUrl = connString.build();
				
				// openConnection opens only the csv format and throws for any other.
				exporter = openConnection(
					exportFormat, exportUrl);
				
				exporter.initializeSession();
				
				ColumnDef[] columnDefs = inner.getColumns();
				
				// Create the target table.
				Statement dataSource = 
					Statement.fromSql(
						buildCreateTableStatement(
							sourceInfo, columnDefs));
				
				QueryRequest cmdSource = 
					new QueryRequest(dataSource, 1);
				
				command = prepareCommand(
					exporter, cmdSource);
				
				// The CREATE TABLE result is closed at once; no rows are read from it.
				ResultSource resultSet1 = 
					exporter.execute(command, null, 0);
					
				resultSet1.closeReader();
				
				// Inserts data into the target table.
				dataSource = 
					Statement.fromSql(
						buildInsertStatement(
							sourceInfo, columnDefs));
				
				QueryRequest dataSource2 = new QueryRequest(dataSource, 1);
				
				// Prepared once and reused for every row. Only the values in the bindings change
				// between executions.
				StatementHandle preparedCommand = exporter.createStatement(dataSource2);
				exporter.getResultSet(preparedCommand);
				
				// One binding per result column, in column order, so binding i receives column i
				// of inner.
				ColumnValueList bindings = buildBindings(columnDefs);

				int rowCount = 0;
				
				while (inner.isLastChunk())
				{
					// Append the data.
					for (int i = 0; i < bindings.size(); i++)
					{
						bindings.get(i).setValue(inner.getObject(i));
					}

					// Each execution inserts the current row, and its row count is added to the
					// total returned as the statement result.
					ResultSource correlationId = exporter.execute(
						preparedCommand, bindings, 0);
					
					// Update the total inserted rows.  This is used as the return
					// value for the statement.
					rowCount += correlationId.getRowCount();
					
					correlationId.closeReader();
				}

	            // Create a simple results source to hold the row count value.
	            return
	            	new ResultSourceBuilder(provider, null).setRowCount(rowCount).build();
			}
			finally
			{
				// The nested finally still closes the exporter when closing the source reader
				// throws.
				try
				{
					inner.closeReader();
				}
				finally
				{
					if (exporter != null)
					{
						exporter.close();
					}
				}
			}
		}
	}
	
	/**
	 * Builds CREATE TABLE for the target from the result columns. Size and scale go in as text,
	 * the type comes from toSqlTypeName, and key columns become primary keys.
	 */
	private static String buildCreateTableStatement(
		FromSource tableInfo,
		ColumnDef[] columnDefs) throws Exception
	{
		Dialect dialect = Dialect.create();
		dialect.setStatement(new CreateTableStatement(null));
		dialect.setTable(tableInfo);
		
		ExpressionList columnRules = 
			new ExpressionList();
		
		// Set up the table column definitions.
		for (int i = 0; i < columnDefs.length; i++)
		{
			ColumnDef columnDef = 
				columnDefs[i];
			
			ColumnRule columnRule = new ColumnRule();
			columnRule.name = columnDef.getName();
			
			columnRule.size =
				"" + columnDef.getSize();
			
			columnRule.scale =
				"" + columnDef.getScale();
			
			columnRule.dataType =
				toSqlTypeName(columnDef.getSqlType());
			
			columnRule.primaryKey = columnDef.isKey();
			
			columnRules.add(columnRule);
		}

		dialect.setColumnRules(columnRules);
		
		return dialect.build();
	}
	
	/**
	 * Both binary kinds map to BINARY, and NUMERIC and DECIMAL both map to DECIMAL. Any type not
	 * listed, such as Types.CLOB, falls back to VARCHAR.
	 */
	private static String toSqlTypeName(int sqlType)
	{
		switch (sqlType)
		{
		case Types.BIGINT:
			return "BIGINT";
			
		case Types.INTEGER:
			return "INT";

		case Types.SMALLINT:
			return "SMALLINT";
			
		case Types.BINARY:
			return "BINARY";
			
		case Types.VARBINARY:
			return "BINARY";

		case Types.BOOLEAN:
			return "BIT";
			
		case Types.NUMERIC:
			return "DECIMAL";
			
		case Types.DECIMAL:
			return "DECIMAL";
			
		case Types.DATE:
			return "DATE";
			
		case Types.TIME:
			return "TIME";
			
		case Types.TIMESTAMP:
			return "TIMESTAMP";
			
		case Types.DOUBLE:
			return "DOUBLE";
			
		case Types.FLOAT:
			return "FLOAT";
			
		case Types.VARCHAR:
			return "VARCHAR";
			
		default:
			return "VARCHAR";
		}
	}

	/**
	 * Each column reference carries a raw "?". The same list serves as both column list and VALUES
	 * list, giving one placeholder per column in order.
	 */
	private static String buildInsertStatement(
		FromSource tableInfo,
		ColumnDef[] columnDefs) throws Exception
	{
		Dialect dialect = Dialect.create();
		dialect.setStatement(new InsertStatement(null));
		dialect.setTable(tableInfo);
		
		ExpressionList columns =
			new ExpressionList();
		
		for (int i = 0; i < columnDefs.length; i++)
		{
			ColumnDef columnDef =
				columnDefs[i];
			
			ColumnReference column =
				new ColumnReference(columnDef.getName(), new RawExpression("?"));
			
			columns.add(column);
		}

		dialect.setColumns(columns);
		dialect.setValues(columns);
		
		return dialect.build();
	}
	
	/**
	 * Bindings start with null values; executeQuery fills them for each row.
	 */
	private static ColumnValueList buildBindings(ColumnDef[] columnDefs)
	{
		ColumnValueList bindings = 
			new ColumnValueList();
		
		for (int i = 0; i < columnDefs.length; i++)
		{
			ColumnDef columnDef =
				columnDefs[i];
			
			ColumnValue value = 
				new ColumnValue(
					columnDef.getName(), columnDef.getSqlType(), null);
			
			bindings.add(value);
		}

		return bindings;
	}
	
	/**
	 * Copies the URL's pairs into connection properties and stops at the first parse failure,
	 * keeping the pairs read so far. The format compares without case, so "CSV" also opens a
	 * CsvConnection.
	 */
	private static DbConnection openConnection(
		String exportFormat,
		String exportUrl) throws Exception
	{
        // Load the properties associated with the connection string.
        Connection2 source = new BasicConnection("Data Export Provider");
        source.setProperty("_connection", exportUrl);
        
        ConnStringParser parser = new ConnStringParser(exportUrl);
        while (true)
        {
            try
            {
                KeyValuePair kvp = parser.next();

                if (kvp == null)
                {
                    break;
                }
                source.setProperty(kvp.key, kvp.value);
            }
            catch (Exception ex)
            {
            	break;
            }
        }
        
		DbConnection dbConnection = null;
		
		if (exportFormat.equalsIgnoreCase("csv"))
		{
			dbConnection = 
				new CsvConnection(source, null);
		}
        else
        {
        	throw new CoreException(
        		"", 
        		ErrorFactory.format("Invalid database URL: '{0}'", new Object[] {exportFormat}));
        }
		
		return dbConnection;
	}

	/**
	 * Splits a "type://rest" value into the type and the rest, or returns
	 * null if there is no "://".
	 */
	private static String[] splitUrl(String dbType)
	{
		if (dbType != null)
		{
			int pos = dbType.toLowerCase().indexOf("://");
			if (pos > -1)
			{
				return 
					new String[] 
					{
						dbType.substring(0, pos),
						dbType.substring(pos + 3, dbType.length())
					};
			}
		}
		
		return null;
	}	
}
