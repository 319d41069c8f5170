/*
 * Runs a batch statement either as passthrough SQL or as a parsed statement. A parsed DELETE is
 * rendered to native SQL with bound parameters. A MergeQuery is allowed only when mergedelete
 * parses true. It copies the source rows into a temporary table, deletes target rows whose key
 * columns equal a temp row, drops the table, and records the count and any error. Results return
 * through addRow: schema rows build a column-position map, and data rows report affected counts
 * through it.
 */
package SolnoFen;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs DELETE batch statements.  A MERGE-DELETE copies the source rows into
 * a temporary table and deletes the rows that match on key columns.
 */
public class MergeStatement extends BaseCommand
	implements RowSink, Operation
{
	/**
	 * Maps lower-cased column names to positions, in the order schema rows arrive; a repeated name
	 * keeps its first position.
	 */
	private HashMap columnIndexes = null;
	/**
	 * Column lookups keyed by lower-cased table name. runBatch loads them before any
	 * non-passthrough path reads them.
	 */
	private Hashtable<String, ColumnLookup> tableInfos;
	
    @Override
    public String getDescription()
    {
    	return null;
    }

	@Override
	public void execute(CommandRequest request) 
		throws CoreException
	{
		// Non-core exceptions are wrapped, so callers only ever see CoreException.
		initialize(request);
		
		try
		{
			runBatch();
		}
		catch(CoreException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new CoreException(
				"CoreException", StringUtils.getMessage(ex), ex);
		}
	}
	
	@Override
	public void addRow(JsonNode result) 
		throws CoreException
	{
		// A row with no map or an empty @isschema is data. Otherwise it describes a column. For
		// example, schema rows "ID", "Name", "id" map id to 0 and name to 1.
		if (result.toMap() ==  null ||
			StringUtils.isNullOrEmpty(result.getString("@isschema")))
		{
			setAffectedRowsFromKey(
                "number of rows deleted", result.toList(), columnIndexes);
		}
		else
		{		
			String columnName = result.getString("ColumnName");
	        if (columnIndexes == null)
	        {
	            columnIndexes = new HashMap();
	        }
			if (!columnIndexes.containsKey(columnName.toLowerCase()))
	        {
	            columnIndexes.put(columnName.toLowerCase(), columnIndexes.size());
	        }
		}
	}

	private void runBatch() throws CoreException
	{
		if (queryPassthrough)
		{
			executeSql();
		}
		else
		{
			// Get the table's column lookup data.
			try
			{
				tableInfos = connection.getColumnLookups(query.getStatement());
			}
			catch (Exception e)
			{
				throw new CoreException("CoreException", StringUtils.getMessage(e), e);
			}
			
			if (query.getStatement() instanceof MergeQuery)
			{
				// Merge is refused unless mergedelete parses as true; the default is false.
				String mergeDelete = connection.getProperty("mergedelete");
				if (!StringUtils.parseBoolean(mergeDelete, false))
				{
					throw new CoreException(
						"CoreException", StringUtils.format(
						"The operation '{0}' is not supported as a batch operation.", new String[] {"DELETE"}));
				}
				
				executeMerge();
			}
			else
			{
				executeDelete();
			}
		}
	}
	
	private void executeMerge() throws CoreException
	{
		int rowCount = 0;
		FromSource tempTableInfo = null;
		// Failures are held in ex instead of thrown, so the temp table is dropped first and the
		// message is passed to setResult.
		Exception ex = null;
		boolean tableCreated = false;

		BaseExpression expr = query.getStatement();
		
		JsonNode optionsNode =
			HttpClientFactory.createNode();
		
		StringUtils.copyProperties(properties, optionsNode, false);
		
		try
		{
			if (!hasResults(expr, tableInfos))
			{
				throw new CoreException(
					"CoreException",
					"The primary was required for Merge statement.");
			}

			tempTableInfo = createTempTable(expr.getTable());
			// A null from createTempTable is recorded as the result error "already exists", not
			// thrown, and nothing further runs.
			if (tempTableInfo == null)
			{
				ex = new CoreException(
					"CoreException", StringUtils.format(
					"The temporarily table for table '{0}' already exists.", new String[] {expr.getTableName()}));
			}
			else
			{
				// Get the SQL to create the temp table.
				BaseExpression createSql = buildSourceTable(tempTableInfo, expr);
				
				// Create the temp table.
				if (executeText(optionsNode, createSql))
				{
					// Set before the insert, so the table is still dropped when the insert or the
					// delete fails.
					tableCreated = true;
					// Insert records into the temp table...
					if (insertIntoTempTable(tempTableInfo, (MergeQuery)expr))
					{
						// delete matching records in the target table...
						rowCount = deleteMatchingRows(optionsNode, tempTableInfo, expr);
					}
				}
			}
		}
		catch (Exception e)
		{
			ex = e;
		}
		finally
		{
			// Drops only a table that this call created.
			if (tempTableInfo != null && tableCreated)
			{
				// Drop the temporary table.
				executeTable(optionsNode, tempTableInfo);
			}
		}
		
		try
		{
			if (ex != null)
			{
				// rowCount stays 0 unless deleteMatchingRows returned, so an error usually reports
				// zero rows.
				setResult(rowCount, StringUtils.getMessage(ex));
			}
			else
			{
				setResult(rowCount, null);
			}
		}
		catch (Exception e)
		{
			throw new CoreException(
				"CoreException", StringUtils.getMessage(e), e);
		}
	}

	/**
	 * Renders the parsed statement with the native option, stores it as sqltext, and binds any
	 * parameters against the column lookups. Results arrive through addRow.
	 */
	private void executeDelete() throws CoreException
	{
		try
		{
			Dialect dialect =
				new SnowflakeWriter();
			
			dialect.setOptions(SqlOptions.NATIVE);
			String sqlText =
				dialect.toSql(query.getStatement());
			
            properties.setString("sqltext", StringUtils.prepareText(sqlText, false));
			ExpressionList paramDefs = query.getStatement().getParameters();
            if (paramDefs != null && paramDefs.size() > 0)
            {
                bindParametersWithTable(properties, paramDefs, tableInfos);
            }
	    }
		catch(CoreException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new CoreException("CoreException", StringUtils.getMessage(ex), ex);
		}

		request.execute(new AsyncQueryResults(), properties, this);
	}

	/**
	 * Passthrough sends the original SQL text. Parameters are bound only when a parsed statement
	 * exists.
	 */
	private void executeSql() throws CoreException
	{
		try
		{
	        BaseExpression expr;
	        
			// Settings for an SQL operation...
            properties.setString("sqltext", StringUtils.prepareText(query.getSql(), false));
			expr = query.getStatement();
	        if (expr != null)
	        {
	        	ExpressionList paramDefs = expr.getParameters();
                bindParameters(properties, paramDefs);
	        }
			
			request.execute(new AsyncQueryResults(), properties, this);
	    }
		catch (Exception e)
		{
			throw new CoreException(
				"CoreException", StringUtils.getMessage(e), e);
	    }
    }
	
	/**
	 * Builds CREATE TABLE for the temp table with one column per selected column that the target's
	 * lookup knows. Each copies the key flag, size, scale, type name and default; columns the
	 * lookup does not know are left out.
	 */
	private BaseExpression buildSourceTable(
		FromSource destTable, BaseExpression expr)
	{
		ColumnLookup colInfo = null;
		String name = expr.getTableName();
		if (tableInfos.containsKey(name.toLowerCase()))
		{
            colInfo = tableInfos.get(name.toLowerCase());
		}
		
		// Set up the create table statement...
		CreateTableStatement dialect = new CreateTableStatement(new SnowflakeDialect());
		dialect.setTable(destTable);
		
		// Set up the column definitions...
		ExpressionList columns = ((MergeQuery)expr).getQueryTerm().getColumns();
		ExpressionList columnRules = new ExpressionList();
		for (int i=0; i<columns.size(); i++)
		{
			Expression col = (Expression)columns.get(i);
			ColumnDef t = colInfo.findColumn(col.getName(), col.getQualifier());
			if (t != null)
			{
				ColumnRule c = new ColumnRule();
				c.primaryKey = t.isKey();
				c.scale = t.getScale() + "";
				c.name = col.getName();
				c.size = t.getSize() + "";
                c.dataType =
                	TypeUtils.getTypeName(t.getSqlType());

                c.defaultValue =
                	StringUtils.toText(t.getDefaultValue());
				
				columnRules.add(c);
			}
		}
		
		dialect.setColumns(columnRules);
		return dialect;
	}	
	
	/**
	 * Inserts the merge query's rows into the temp table through the built-in execute-post
	 * operation, then reads LastResultInfo. Only the first entry is checked. With no entries the
	 * method returns false, so no delete runs.
	 */
	private boolean insertIntoTempTable(
		FromSource table, MergeQuery expr) throws CoreException
	{
        boolean rt;
        InsertStatement iStmt = new InsertStatement(
        	new SnowflakeDialect());
        
        iStmt.setTable(table);

        QueryBlock queryTerm = expr.getQueryTerm();
        
        // Set the table columns...
        ExpressionList columns = new ExpressionList();
        ExpressionList exprColumns = queryTerm.getColumns();
        
        for (int i=0; i<exprColumns.size();i++)
        {
        	Expression col = (Expression)exprColumns.get(i);
        	columns.add(new ColumnReference(col.getName()));
        }
        
        iStmt.setColumns(columns);

        iStmt.setQuery(queryTerm);
		
        rt = false;
		try
		{
			JsonNode optionsNode =
				request.createParameters();
			
			StringUtils.copyProperties(this.properties, optionsNode, false);
			
			Statement dataSource =
				new Statement(iStmt);
			
			request.setAttribute("query", dataSource);
			
			request.execute(
				BuiltInOperations.newOperation("snowflakeadoExecutePost"),
				optionsNode);
			
			JsonNode[] resultArray = 
				connection.getResultWriter().getNodes("LastResultInfo");
			
			// Only the first result is checked.
			int i = 0;
			if (i < resultArray.length)
			{
				if (!StringUtils.parseBoolean(
					resultArray[i].getString("Success"),
					false))
				{
					String error = 
						resultArray[i].getString("ErrorMessage");
					
					throw new CoreException(
						"CoreException", StringUtils.format(
							"Insert into temporarily table '{0}' failed. Error: {1}.",
							new String[]
							{
								table.getTable(),
								error
							}));
				}
				
				rt = true;
				StringUtils.parseInt(resultArray[i].getString("AffectedRows"), 0);
			}
		}
		catch (Exception e)
		{
			throw new CoreException("CoreException", StringUtils.getMessage(e), e);
		}

		return rt;
	}
	
	private int deleteMatchingRows(
		JsonNode optionsNode,
		FromSource fromClause,
		BaseExpression expr) throws CoreException
	{
		int rt = 0;
		try
		{
			DeleteStatement dStmt = buildDeleteQuery(fromClause, (MergeQuery)expr);
			
			Dialect dialect =
				new SnowflakeWriter();
			
			String sqlText =
				dialect.toSql(dStmt);
			
			optionsNode.setString("sqltext", StringUtils.prepareText(sqlText, false));
			
			ResultCollector collector =
				new ResultCollector();
			
			// Execute the query.
			request.execute(
				new AsyncQueryResults(),
				optionsNode, 
				collector);
			
			// Each non-schema row overwrites rt, so the last data row's "number of rows deleted"
			// becomes the result.
			List rows = collector.getRows();
			for (int i = 0; i < rows.size(); i++)
			{
				JsonNode node = 
					(JsonNode)rows.get(i);
				
    			if (!StringUtils.parseBoolean(
    				node.getString("@isschema"), false))
    			{
	            	String text = 
	            		node.getString("number of rows deleted");
	            	
	     		    rt = StringUtils.parseInt(text, 0);
    			}
            }
		}
		catch (Exception e)
		{
			throw new CoreException("CoreException", StringUtils.getMessage(e), e);
		}

		return rt;
	}
	
	/**
	 * Returns null when the target table has no lookup or none of the selected columns is a key.
	 */
	private DeleteStatement buildDeleteQuery(
		FromSource tableInfo, 
		MergeQuery expr) throws CoreException
	{
		DeleteStatement dStmt;
		
		String name = expr.getTable().getTable().toLowerCase();
		if (!tableInfos.containsKey(name))
		{
			return null;
		}
		
		Expression val;
		ExpressionList matchColumns = new ExpressionList();
		ColumnLookup colInfo = tableInfos.get(name);
		
        ExpressionList columns = expr.getQueryTerm().getColumns();
        for (int i=0; i<columns.size(); i++)
        {
        	val = (Expression)columns.get(i);
        	if (colInfo.isKeyColumn(val.getName()))
        	{
        		matchColumns.add(columns.get(i));
        	}
        }
        
        if (matchColumns.size() == 0)
        {
        	return null;
        }
        
        ColumnReference colInfo2;
        
        // Create the delete statement...
        FromSource tb;
        tb = expr.getTable();
        
        FromSource source = new FromSource(
        	tb.getCatalog(), tb.getSchema(), tb.getTable(), "Target");
        
        FromSource source2 = new FromSource(
        	tableInfo.getCatalog(), tableInfo.getSchema(), tableInfo.getTable(), "Source");
        
        // Set the WHERE clause...
        colInfo2 = (ColumnReference)matchColumns.get(0);
        
        // For example, keys A and B give Target.A = Source.A AND Target.B = Source.B, joined left
        // to right.
        BooleanExpression bExpr = 
            new ComparisonPredicate(
                new ColumnReference(source, colInfo2.getName()), 
                ComparisonOperator.EQUAL, 
                new ColumnReference(source2, colInfo2.getName()));
                        
        for (int i=1; i<matchColumns.size(); i++)
        {
        	colInfo2 = (ColumnReference)matchColumns.get(i);
        	
        	// Create a compare expression...
            ComparisonPredicate t2 =
                new ComparisonPredicate(
                    new ColumnReference(source, colInfo2.getName()), 
                    ComparisonOperator.EQUAL, 
                    new ColumnReference(source2, colInfo2.getName()));
			
            bExpr =
            	new ComparisonExpression(
            		bExpr, LogicalOperator.And, t2);
        }
        
        ExpressionList columnReferences =
        	new ExpressionList();

        columnReferences.add(new AllColumnsExpression());
        
        // The delete targets the table aliased Target and reads the temp table aliased Source.
        dStmt = new DeleteStatement(new SnowflakeDialect());
        dStmt.setSource(source2);
        dStmt.setWhere(bExpr);
        dStmt.setColumns(columnReferences);
        dStmt.setTable(source);
		return dStmt;
	}
}
