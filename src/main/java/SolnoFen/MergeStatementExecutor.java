/*
 * Runs UPDATE and MERGE statements and turns their result rows into affected-row counts. In
 * passthrough mode the raw SQL is sent with its parameters. Otherwise the parsed statement is
 * rendered as Snowflake SQL, except for an UPDATE that has a source query, which runs as a batch.
 * The batch creates a temp table that mirrors the target's column types, inserts the source rows
 * into it, then runs a MERGE that matches target and temp table on key columns and assigns the
 * non-key columns. Count rows arrive in addRow: schema rows record column positions by name, which
 * sumAffectedRows then uses to read data rows.
 */
package SolnoFen;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MergeStatementExecutor extends BaseCommand  implements RowSink, Operation
{
	/**
	 * Maps each lowercase result column name to its position in the order first seen; it stays
	 * null until the first schema row arrives.
	 */
	private HashMap columnIndexes = null;
    private StatementType statementType;
    /**
     * Column metadata for the statement's tables, keyed by lowercase table name; it is loaded by
     * executeSingle or executeBatch before any lookup.
     */
    private Hashtable<String, ColumnLookup> tableMetadata;

	@Override
	public String getDescription() 
	{
		return null;
	}

	@Override
	public void execute(CommandRequest request) throws CoreException 
	{
		// initialize runs outside the try, so its exceptions propagate unchanged; in
		// executeStatement a CoreException is rethrown as is and any other exception is wrapped
		// with its message.
		initialize(request);
		try {
			executeStatement();			
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException("CoreException", StringUtils.getMessage(e), e);
		}
	}

	@Override
	public void addRow(JsonNode row) throws CoreException 
	{
		// A row counts as a schema row when its @isschema field is non-empty; its ColumnName is
		// then recorded rather than summed.
		if( row.toMap() != null && !StringUtils.isEmpty(row.getString("@isschema")))
		{
			String colName = row.getString("ColumnName");
			
            if( columnIndexes == null)
            	columnIndexes = new HashMap();
            
            // A repeated name keeps its first position: columns A, b, a give a:0 and b:1.
            if(!columnIndexes.containsKey(colName.toLowerCase()))
                columnIndexes.put(colName.toLowerCase(), columnIndexes.size());
		}
        else if (queryPassthrough)
        {
            Vector values = row.toList();
            String[] names = new String[3];
            names[0] = "number of rows updated";
            names[1] = "number of rows inserted";
            names[2] = "number of multi-joined rows updated";
            // Passthrough and MERGE rows add updated, inserted and multi-joined counts; UPDATE
            // rows have no inserted count.
            sumAffectedRows(names, values, columnIndexes);
        }else if(this.statementType == StatementType.UPDATE){            
        	Vector values = row.toList();
            String[] names = new String[2];
            names[0] = "number of rows updated";
            names[1] = "number of multi-joined rows updated";
            sumAffectedRows(names, values, columnIndexes);
        }else if (this.statementType == StatementType.MERGE){
            Vector values = row.toList();
            String[] names = new String[3];
            names[0] = "number of rows updated";
            names[1] = "number of rows inserted";
            names[2] = "number of multi-joined rows updated";
            sumAffectedRows(names, values, columnIndexes);
        }
	}

	private void executeStatement() throws CoreException {

        // Passthrough sends the statement's text without checking its type.
        if (queryPassthrough){
        	executePlain();
            return;
        }

        boolean isBatch = false;        
        BaseExpression primary = null;

        this.statementType = query.getStatementType();

    	if(this.statementType == StatementType.UPDATE){    		
    		primary = query.getUpdate();
    		UpdateStatement updateStatement = (UpdateStatement)primary;
    		// An UPDATE whose values come from a subquery goes through the temp-table batch path;
    		// a plain UPDATE runs as a single statement.
    		if (updateStatement.getSourceQuery() != null)
                isBatch = true;
    	}        
    	else if (this.statementType == StatementType.MERGE){
    		primary = query.getMergeStatement();
    	}else{
    		// Any type other than UPDATE or MERGE is rejected, and its SQL is quoted in the
    		// message.
    		throw new CoreException("CoreException", StringUtils.format("The statement '{0}' is not supported.", new String[]{query.getSql()}));
    	}

        if (isBatch) {
            // Batch updates require the connection option mergeupdate, which defaults to false.
            if (connection.getBoolean("mergeupdate", false))
                executeBatch(primary);
            else
                throw new CoreException("CoreException", StringUtils.format("The operation '{0}' is not supported as a batch operation.", new String[]{"UPDATE"}));

        } else {
        	executeSingle(primary);
        }
    }

    private void executeSingle(BaseExpression primary) throws CoreException {
        try {
            // The metadata is loaded before rendering so that parameters can be bound with the
            // table's column information.
            this.tableMetadata = this.connection.getColumnLookups(this.query.getStatement());
            Dialect writer = new SnowflakeWriter();
            writer.setOptions(SqlOptions.NATIVE);

            properties.setString("sqltext", StringUtils.normalize(writer.toSql(primary), false));

            ExpressionList params = this.query.getStatement().getParameters();

            // Binding is skipped when the statement has no parameters.
            if (params != null && params.size() > 0) {
                bindParametersWithTable(properties, params, tableMetadata);
            }
        }
        catch(CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException("CoreException",StringUtils.getMessage(e),e);
        }
        // This object is passed as the row sink for the results.
        request.execute(new AsyncQueryResults(), properties, this);
    }

    private void executePlain() throws CoreException {
        try {
            BaseExpression primary = query.getStatement();
            
            // The SQL text is used as written and only normalized.
            properties.setString("sqltext", StringUtils.normalize(query.getSql(), false));
            // Parameters are bound only when the query has a parsed statement.
            if(primary != null) {
            	ExpressionList params = primary.getParameters();
            	bindParameters(properties, params);
            }
           
            request.execute(new AsyncQueryResults(), properties, this);
        } catch (Exception e) {
            throw new CoreException("CoreException",StringUtils.getMessage(e),e);
        }
    }
    
    private void executeBatch(BaseExpression primary) throws CoreException {
        int result = 0;
        String sError = null;
        String tempCreateError = null;
        FromSource tempTable = null;
        Exception exception = null;
        // A local node that shadows the field; it is a copy of this.properties and is used for the
        // create statement and the executeTable call.
        JsonNode properties;
        boolean tableCreated = false;
        
        properties = HttpClientFactory.createNode();
        StringUtils.copyProperties(this.properties, properties, false);

        try {            
            this.tableMetadata = this.connection.getColumnLookups(this.query.getStatement());
            
            // Rejects a statement for which hasResults finds nothing in the metadata.
            if(!hasResults(primary, tableMetadata)) throw new CoreException("CoreException", "The primary was required for Merge statement.");

            // A null temp table is reported as the temp table already existing; no SQL is run in
            // that case.
            tempTable = createTempTable(primary.getTable());

            if (tempTable != null) {
                BaseExpression createSQL = buildTempSelect(tempTable, primary);
                // tableCreated is set only after the create succeeds, so the finally block runs
                // executeTable only on a table that this call created.
                if (executeText(properties, createSQL)) {
                    tableCreated = true;
                    
                    // The MERGE runs only when the insert reports success; otherwise result stays
                    // 0.
                    if (insertTempRows(tempTable, (UpdateStatement)primary)){
                        result = runMergeUpdate(tempTable, primary);                       
                    }
                }
            } else {
                sError = "The temporarily table for table '{0}' already exists.";
                tempCreateError = StringUtils.format(sError, new String[]{primary.getTableName()});
                exception = new CoreException("CoreException", tempCreateError);
            }
            
        } catch (Exception e1) {
        	// Failures are captured rather than thrown, so the caller always gets a result; for
        	// example, a failed insert reports 0 rows along with the error message.
        	exception = e1;
        }finally{
        	if (tempTable != null && tableCreated)
        		executeTable(properties, tempTable);
        }
        
        try {
        	// setResult receives the count and either the captured error message or null.
        	if ( exception != null )
                setResult(result, StringUtils.getMessage(exception));
            else
                setResult(result, null);
        } catch (Exception e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }       
    }

    private int runMergeUpdate(FromSource tempTable, BaseExpression primary) throws CoreException 
    {
        int result = 0;
        try
        {
            // Uses its own copy of the properties for the MERGE's sqltext.
            JsonNode properties = HttpClientFactory.createNode();
            StringUtils.copyProperties(this.properties, properties, false);

            MergeNode merge = buildMergeQuery(tempTable, primary);
            // A null MERGE means the table has no metadata or the statement sets no key column.
            if (merge == null)
                throw new CoreException("CoreException", StringUtils.format("The Merge statement for table '{0}' could not be built: no key column is set or the table has no metadata.", new String[]{primary.getTableName()}));
            SnowflakeWriter writer = new SnowflakeWriter();
            properties.setString("sqltext", StringUtils.normalize(writer.toSql(merge), false)); 

            // Results go to a separate collector rather than to addRow, so the batch count is read
            // here.
            ResultCollector collector = new ResultCollector();
            request.execute(new AsyncQueryResults(), properties, collector);

            List rows = collector.getRows();
            for(int i = 0; i < rows.size(); i++)
            {
                JsonNode row = (JsonNode)rows.get(i);
                // Schema rows are skipped; each data row overwrites result, so the last one wins,
                // and a missing or non-numeric count gives 0.
                if( !StringUtils.toBoolean(row.getString("@isschema"), false))
                    result = StringUtils.toInt( row.getString("number of rows updated"), 0);
            }
            return result;
        } catch (Exception e) {
            throw new CoreException("CoreException",StringUtils.getMessage(e), e);
        }
    }

    private MergeNode buildMergeQuery(FromSource secondary, BaseExpression primary) throws CoreException {

        String primaryName = primary.getTable().getName().toLowerCase();
        // Returns null when the target table has no metadata.
        if(!this.tableMetadata.containsKey(primaryName)) return null;
        	
        ExpressionList primaryColumns  = new ExpressionList();
        ExpressionList updateColumns = new ExpressionList();
        ColumnLookup tableLookup = this.tableMetadata.get(primaryName);

        // Splits the statement's SET columns into key columns, which form the join, and other
        // columns, which are assigned.
        ExpressionList exprs = primary.getColumns();
        for(int i = 0; i < exprs.size(); i++)
        {
            if( tableLookup.isKeyColumn(((Expression)exprs.get(i)).getName()) )
            	primaryColumns.add(exprs.get(i));
            else
                updateColumns.add(exprs.get(i));
        }
        if(primaryColumns.size() == 0)
            return null;

        FromSource underlyingTable = primary.getTable();
        FromSource tableAsSourceInJoin = new FromSource(underlyingTable.getCatalog(), underlyingTable.getSchema(), underlyingTable.getName(), "Target");
        FromSource secondaryTable  = new FromSource(secondary.getCatalog(), secondary.getSchema(), secondary.getName(), "Source");

        ColumnReference keyColumn = (ColumnReference)primaryColumns.get(0);
        // The join condition starts with an equality on the first key and nests further keys to
        // the left with AND; for keys id and region it is (Target.id = Source.id) AND
        // (Target.region = Source.region).
        BooleanExpression joinConditions = new ComparisonPredicate(new ColumnReference(tableAsSourceInJoin, keyColumn.getName()), ComparisonOperator.EQUAL, new ColumnReference(secondaryTable, keyColumn.getName()));
        for(int i = 1; i < primaryColumns.size(); i++)
        {
            keyColumn = (ColumnReference)primaryColumns.get(i);
            joinConditions = new ComparisonExpression(joinConditions, LogicalOperator.And, new ComparisonPredicate(new ColumnReference( tableAsSourceInJoin, keyColumn.getName()), ComparisonOperator.EQUAL, new ColumnReference(secondaryTable, keyColumn.getName())));
        }


        ExpressionList assignments = new ExpressionList();
		for(int i = 0; i < updateColumns.size(); i++)
        {
			Expression column = (Expression)updateColumns.get(i);
            // The target column takes the name the lookup returns, while the source column keeps
            // the name as written in the statement.
            String lookupColumn = tableLookup.getColumnName(column.getName());
            ColumnReference assignment = new ColumnReference(tableAsSourceInJoin, lookupColumn, new ColumnReference( secondaryTable, column.getName()));
			assignments.add(assignment);
        }

		ExpressionList updateList = new ExpressionList();
		// Only a single update clause is added, so temp rows with no match in the target are not
		// inserted.
		updateList.add(new MergeUpdateClause(assignments));

		MergeNode merge = new MergeNode(new SnowflakeDialect());
        merge.setSource(secondaryTable);        
        merge.setCondition(joinConditions);
        merge.setClauses(updateList);
        merge.setTarget(tableAsSourceInJoin);

        return merge;

    }

    private BaseExpression buildTempSelect(FromSource tempTable, BaseExpression primary) {
    	
    	ColumnLookup tableLookup = null;
        // Builds a CREATE TABLE statement for the temp table, not a SELECT, taking each column's
        // type from the target's metadata.
        String fromSourceName = primary.getTableName();
        
        if( this.tableMetadata.containsKey(fromSourceName.toLowerCase()) )
            tableLookup = this.tableMetadata.get(fromSourceName.toLowerCase());

        CreateTableStatement createSQL = new CreateTableStatement(new SnowflakeDialect());
        createSQL.setTable(tempTable);

        // Columns of the statement that the lookup cannot find are left out of the temp table.
        ExpressionList tempColumns = primary.getColumns();
        ExpressionList columns = new ExpressionList();

        for(int i = 0; i < tempColumns.size(); i++){
        	Expression column = (Expression)tempColumns.get(i);
            ColumnDef coldObjectSQL = tableLookup.findColumn( column.getName(), column.getQualifier());
            if( coldObjectSQL != null ) {
                ColumnRule tempColumn = new ColumnRule();
                tempColumn.dataType =  coldObjectSQL.getTypeName();
                // Length and scale are stored as text by concatenating them with an empty string.
                tempColumn.length = coldObjectSQL.getLength() + "";
                tempColumn.name = column.getName();
                tempColumn.scale = coldObjectSQL.getScale() + "";
                tempColumn.typeName = TypeUtils.getTypeName(coldObjectSQL.getSqlType());
                tempColumn.nullable = coldObjectSQL.getNullable();
                columns.add(tempColumn);
            }
        }

        createSQL.setColumns(columns);
        return createSQL;
    }
    
    /**
     * Fills the temp table with an INSERT whose values come from the update's source query.
     */
    private boolean insertTempRows(FromSource tempTable, UpdateStatement primary) throws CoreException {

        InsertStatement insertRows = new InsertStatement(new SnowflakeDialect());
        insertRows.setTable(tempTable);
        QueryBlock rows = primary.getSourceQuery();

        ExpressionList columns = new ExpressionList();
        ExpressionList exprs = rows.getColumns();
        // The insert column list repeats the names in the source query's select list, so those
        // names must match the temp table's columns.
        for(int i = 0; i < exprs.size(); i++)
        {
            Expression column = (Expression)exprs.get(i);
        	ColumnReference columnRef = new ColumnReference(column.getName());
        	columns.add(columnRef);
        }
        insertRows.setColumns(columns);
        insertRows.setQuery(rows);

        boolean success = false;
        JsonNode from_props;
        try
        {
            from_props = this.request.createParameters();
            StringUtils.copyProperties(this.properties, from_props, false);

            Statement mergeInsert = new Statement(insertRows);
            // The insert statement is passed through the request attribute "query" before the post
            // operation runs.
            request.setAttribute("query", mergeInsert); 

            Operation upload_data = BuiltInOperations.newOperation("snowflakeadoExecutePost");
            request.execute(upload_data, from_props);

            JsonNode[] info = this.connection.getResultWriter().getNodes("LastResultInfo");
            // only the first result entry is checked
            for(int i = 0; i < info.length; i++)
            {
                // A true Success returns true; otherwise its ErrorMessage is thrown. An empty info
                // array leaves success false, so no MERGE runs.
                if( StringUtils.toBoolean(info[i].getString("Success"), false) )
                {
                    success = true;
                    break;
                }
                else
                {
                    String error =  info[i].getString("ErrorMessage");
                    String sqlError = "Insert into temporarily table '{0}' failed. Error: {1}.";
                    sqlError = StringUtils.format(sqlError, new String[]{tempTable.getName(), error});
                    throw new CoreException("CoreException", sqlError);
                }
            }
        }catch (Exception e) {
            // The CoreException thrown above is also rewrapped here.
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }
        return success;
    }
	
}
