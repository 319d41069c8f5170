/*
 * Executes a parsed insert in one of several ways: as raw SQL text, as one rendered INSERT or
 * MERGE statement, or, when the target is a temporary table, by streaming that table's rows as
 * JSON bindings or a file upload, optionally through a staging table that is then merged into the
 * target. execute leads to executeStatement, which picks the path from queryPassthrough, the
 * temporary-table check and the mergeinsert flag. Each path writes its SQL into properties (or a
 * copy of them) under sqltext before calling request.execute. Result rows come back through
 * addRow: schema rows build columnIndex, and data rows are either summed at once or, in batch
 * mode, kept in resultRows and counted after the batches finish. tableMetadata is loaded once per
 * statement and feeds key flags and column types to the MERGE and CREATE TABLE builders.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Serves as its own RowSink: every request.execute call here except the final MERGE in
 * executeAndCountRows passes this, so result rows land in addRow and in the fields below.
 */
public class MergeUploadExecutor extends BaseCommand implements RowSink, Operation {

    /**
     * Cloned data rows, stored only in batch mode and counted by uploadBindings and
     * executeBindBatches; no method here resets it, so later counts also include rows stored
     * earlier by this instance.
     */
    private Vector resultRows;
    /**
     * Maps a lower-cased result column name to its position in a data row; it is built from schema
     * rows, or taken from the first data row's map when no schema row arrived first.
     */
    private HashMap columnIndex = null;
    /**
     * Set by executeStatement when the insert targets a temporary table; decides whether addRow
     * stores rows or sums them immediately.
     */
    private boolean batchMode = false;
    /**
     * Column metadata keyed by lower-cased table name, read by the MERGE builders,
     * createInsertStatement and prepareSource.
     */
    private Hashtable<String, ColumnLookup> tableMetadata;
    /**
     * Measured in characters appended by appendRowValues, not encoded bytes: 20 × 1024 × 1024 =
     * 20,971,520.
     */
    private static final int MAX_BATCH_BYTES = 20 * 1024 * 1024;

    @Override
    public void addRow(JsonNode Result) throws CoreException {
        // A row counts as data when it has no map or its @isschema value is blank; any other row
        // is treated as a schema row that describes one result column.
        if ((Result.toMap() == null) || StringUtils.isBlank(Result.getString("@isschema"))) {
            // Cloning gives the stored row its own Vector, separate from the list held by the
            // node.
            Vector resultRow = (Vector) Result.toList().clone();
            // Only the first data row can set the index, and only when no schema row has already
            // created it.
            if (columnIndex == null) {
                columnIndex = Result.toMap();
            }
            if (batchMode) {
                if (resultRows == null) {
                    resultRows = new Vector();
                }
                resultRows.add(resultRow);
            }
            else {
               Vector rowValues = Result.toList();
               // Outside batch mode the three counters are added up right away, located through
               // columnIndex.
               sumAffectedRows(new String[]{"number of rows updated","number of rows inserted", "number of multi-joined rows updated"}, 
                               rowValues, 
                               columnIndex);
           }
       }
       else {
            // Schema rows register the position of each result column
            String columnName = Result.getString("ColumnName");
            if (columnIndex == null) {
                columnIndex = new HashMap();
            }
            // Positions follow arrival order because each new name takes the current map size; for
            // example, schema rows "Rows Inserted" then "rows updated" give rows inserted→0 and
            // rows updated→1, and a repeated name keeps its first position.
            if (!columnIndex.containsKey(columnName.toLowerCase())) {
                columnIndex.put(columnName.toLowerCase(), columnIndex.size());
            }
       }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest commandRequest) throws CoreException {
        // initialize runs before any statement work, because the paths below read query,
        // connection and properties.
        initialize(commandRequest);
        try {
            executeStatement();
        }
        catch (CoreException e) {
            throw e;
        }
        catch (Exception ex) {
            throw new CoreException("CoreException", StringUtils.getErrorMessage(ex), ex);
        }
    }

    private void executeStatement() throws CoreException {
        try {
            // Passthrough skips metadata and rewriting and sends the query text as written.
            if (queryPassthrough) {
                 executePlainStatement();
            } 
            else {
                 // Metadata must be loaded first, since hasResults, the MERGE builders and
                 // prepareSource all read tableMetadata.
                 tableMetadata = connection.getColumnLookups(query.getStatement());
                 InsertStatement insert = query.getInsert();
                 // A temporary target switches to batch mode, which changes both the execution
                 // path and how addRow handles result rows.
                 if (insert.getTargetTable() != null && FunctionNames.isTemporaryTable(query.getInsert().getTargetTable().getTableName())) {
                     batchMode = true;
                 }
                 boolean mergeStatement = false;
                 // The mergeinsert flag defaults to false; when it is set, hasResults must accept
                 // the insert against the metadata, otherwise the statement is rejected before
                 // anything runs.
                 if (connection.getFlag("mergeinsert", false)) {
                     if (hasResults(insert, tableMetadata)) {
                         mergeStatement = true;
                     }
                     else {
                         throw new CoreException("CoreException", "The primary was required for Merge statement.");
                     }
                 }
                 if (batchMode) {
                     dispatchExecution(mergeStatement, insert);
                 }
                 else {
                     runStatement(mergeStatement, insert);
                 }
            }
        }
        catch (CoreException e) {
           throw e;
        }
        catch (Exception ex) {
           throw new CoreException("CoreException", StringUtils.getErrorMessage(ex), ex);
        }
    }

    private void runStatement(boolean mergeStatement, InsertStatement insert) throws Exception {
         BaseExpression mergeStmt = null;
         // The MERGE form embeds its values as expression text, so parameters are bound below only
         // for the plain insert.
         if (mergeStatement) {
             mergeStmt = buildMergeWithSource(insert);
         }
         else {
             mergeStmt = insert;
         }
         Dialect formatter = new SnowflakeWriter();
         formatter.setOptions(SqlOptions.NATIVE);
         // The rendered statement is escaped before it is stored as sqltext for the request.
         properties.setString("sqltext", StringUtils.escape(formatter.render(mergeStmt), false));
         if (!mergeStatement) {
             ExpressionList parameters = query.getStatement().getParameters();
             if ((parameters != null) && (parameters.size() > 0)) {
                 bindParametersWithTable(properties, parameters, tableMetadata);
             }
         }
         // batchMode is false on this path, so addRow sums the affected-row counters as results
         // arrive.
         request.execute(new AsyncQueryResults(), properties, this);
    }

    private void dispatchExecution(boolean mergeStatement, InsertStatement insert) throws Exception {
         if (mergeStatement) {
             executeViaTempTable(insert);
         }
         else {
             executeWithBinding(insert);
         }
    }

    private void executeViaTempTable(InsertStatement insert) throws Exception {
        String originalTableName = insert.getTargetTable().getTableName();
        int affectedRows = 0;
        FromSource tempTable = null;
        Exception error = null;
        boolean tempCreated = false;
        // The temporary-table steps put their SQL into this copy of the properties, so CREATE,
        // MERGE and cleanup statements do not overwrite sqltext in properties; bindAndExecute
        // still writes to properties.
        JsonNode stmt = HttpClientFactory.newNode();
        StringUtils.copyProperties(properties, stmt, false);
    
        try {
            tempTable = createTempTable(insert.getFrom());
            // createTempTable returning null is reported as the temporary table already existing,
            // and nothing is created.
            if (tempTable == null) {
                error = new CoreException("CoreException", StringUtils.formatMessage("The temporarily table for table '{0}' already exists.", new String[]{insert.getTableName()}));
            }
            else {
                BaseExpression createStmt = createInsertStatement(tempTable, insert);
                // If executeText reports failure, tempCreated stays false, so the finally block
                // does not touch the table.
                if (!executeText(stmt, createStmt)) {
                    error = new CoreException("CoreException", StringUtils.formatMessage("Create temporarily table '{0}' failed. SQL [{1}]", new String[]{insert.getTableName(), new SqlRenderer().render(createStmt)}));
                }
                else {
                    tempCreated = true;
                    // Rows must be loaded into the temporary table before the MERGE reads from it;
                    // affectedRows is set only after the MERGE returns.
                    bindAndExecute(originalTableName, tempTable, insert);
                    affectedRows = executeAndCountRows(stmt, tempTable, insert);
                }
            }
        }
        catch (Exception e) {
            error = e;
        }
        finally {
            // executeTable runs on the temporary table only after it was actually created, whether
            // or not the load or the MERGE succeeded.
            if ((tempTable != null) && (tempCreated)) {
                executeTable(stmt, tempTable);
            }
        }
        try {
            if (error != null) {
                // A failure is reported through setResult together with its message rather than
                // thrown to the caller.
                setResult(affectedRows, StringUtils.getErrorMessage(error));
            }
            else {
                setResult(affectedRows, null);
            }
        }
        catch (Exception ex) {
            throw new CoreException("CoreException", StringUtils.getErrorMessage(ex), ex);
        }
    }

    private void executeWithBinding(InsertStatement insert) throws Exception {
        String originalTableName = insert.getTargetTable().getTableName();
        Hashtable<String, String> columnTypeMap = new Hashtable();
        Hashtable typeMap = new Hashtable();
        // prepareSource returns the rewritten insert and fills both maps: columnTypeMap maps
        // parameter names to column types, and typeMap is handed to the ParamBinder.
        InsertStatement rewritten = prepareSource(insert, columnTypeMap, typeMap);
        int affectedRows = 0;
        Exception error = null;
        // rowReader reads the rows of the table named originalTableName; its column count also
        // feeds the size estimate.
        ResultMetadata rowReader = describeTable(originalTableName);
        // Example: 5 columns × 3 typed parameters = 15. The threshold falls back to 0 when the
        // property is missing or unparseable, so with the default any nonzero estimate takes the
        // upload path.
        int estimatedSize = rowReader.getColumnCount() * columnTypeMap.size();
        int threshold = StringUtils.parseInt(properties.getString("_persist_client_binding_threshold"), 0);
        try {
            // Above the threshold the rows are uploaded instead of bound inline
            if (estimatedSize > threshold) {
                // typeMap is passed into uploadBindings' columnTypeMap parameter and columnTypeMap
                // into its bindingTypeMap parameter, so inside that method the first supplies
                // binding names and the second supplies column types.
                affectedRows = uploadBindings(originalTableName, rewritten, typeMap, columnTypeMap);
            }
            else {
                affectedRows = executeBindBatches(rewritten, rowReader, columnTypeMap, typeMap);
            }
        }
        catch (Exception e) {
           // Any exception becomes the error message passed to setResult, together with whatever
           // count was reached.
           error = e;
        }
        if (error != null) {
            setResult(affectedRows, StringUtils.getErrorMessage(error));
        }
        else {
            setResult(affectedRows, null);
        }
     }

     private int executeAndCountRows(JsonNode stmt, FromSource tempTable, InsertStatement insert) throws Exception {
         int affectedRows = 0;
         try {
             // The MERGE reads from the temporary table and writes into the insert's own target.
             BaseExpression finalInsert = buildMergeStatement(tempTable, insert);
             SnowflakeWriter formatter = new SnowflakeWriter();
             stmt.setString("sqltext", StringUtils.escape(formatter.render(finalInsert), false));
             ResultCollector collector = new ResultCollector();
             // A separate collector keeps these rows out of addRow, so they neither enter
             // resultRows nor change columnIndex.
             request.execute(new AsyncQueryResults(), stmt, collector);
             List results = collector.getResults();
             for (int i = 0; i < results.size(); i++) {
                  JsonNode nextResult = (JsonNode) results.get(i);
                  String strIsSchema = nextResult.getString("@isschema");
                  if (!StringUtils.parseBoolean(strIsSchema, false)) {
                      // The count is overwritten, not summed, so the last non-schema row wins; for
                      // example updated "2" and inserted "3" give 5, and non-numeric text counts
                      // as 0.
                      affectedRows = StringUtils.parseInt(nextResult.getString("number of rows updated"), 0) + StringUtils.parseInt(nextResult.getString("number of rows inserted"), 0);
                 }
             }
             return affectedRows;
         }
         catch (Exception e) {
             // Every exception, including a CoreException, is wrapped in a new CoreException here.
             throw new CoreException("CoreException", StringUtils.getErrorMessage(e), e);
         }
    }

    private void bindAndExecute(String originalTableName, FromSource tempTable, InsertStatement insert) throws Exception {
         Hashtable<String, String> columnTypeMap = new Hashtable();
         Hashtable typeMap = new Hashtable();
         // Only the filled maps are used; the rewritten statement is discarded, and rows are
         // instead loaded through bindInsertStmt into the temporary table with the original
         // columns.
         prepareSource(insert, columnTypeMap, typeMap);
         InsertStatement bindInsertStmt = new InsertStatement(null);
         bindInsertStmt.setFrom(tempTable);
         bindInsertStmt.setColumns(insert.getColumns());
         CoreException error = null;
         ResultMetadata rowReader = describeTable(originalTableName);
         int estimatedSize = rowReader.getColumnCount() * columnTypeMap.size();
         int threshold = StringUtils.parseInt(properties.getString("_persist_client_binding_threshold"), 0);
         try {
             // Uses the same threshold rule as executeWithBinding; the returned counts are ignored
             // because the later MERGE supplies the affected-row total.
             if (estimatedSize > threshold) {
                 uploadBindings(originalTableName, bindInsertStmt, typeMap, columnTypeMap);
             }
             else {
                 executeBindBatches(bindInsertStmt, rowReader, columnTypeMap, typeMap);
             }
         }
         catch (CoreException ex) {
             // Only CoreException is captured and then rethrown; other exceptions propagate
             // directly from the calls above.
             error = ex;
         }
         if (error != null) {
             throw error;
         }
    }

    /**
     * Appends the current row's value for each parameter to that parameter's builder in bindingMap
     * and returns how many characters were added; for example, value ab adds "ab", plus a comma,
     * which is 5 characters, and a null adds null, which is also 5.
     */
    private int appendRowValues(ResultMetadata rowReader, Hashtable<String, String> bindingTypeMap, Hashtable<String, String> columnTypeMap, Hashtable<String, StringBuilder> bindingMap) throws CoreException {
         int batchSize = 0;
         Enumeration e = columnTypeMap.keys();
         while (e.hasMoreElements()) {
             String bindingName = (String) e.nextElement();
             String typeHint = columnTypeMap.get(bindingName);
             // Parameters with no source column in bindingTypeMap are skipped, so they get no
             // builder from this row.
             if (bindingTypeMap.containsKey(bindingName)) {
                 int resultIndex = rowReader.indexOf(bindingTypeMap.get(bindingName));
                 String value = null;
                 if (isDateType(typeHint)) {
                     String dateValue = rowReader.getValue(resultIndex);
                     // A blank date string is sent as JSON null instead of being parsed.
                     if (StringUtils.isBlank(dateValue)) {
                         value = null;
                     }
                     else {
                         DateTimeValue dateTimeValue = DateTimeValue.parse(dateValue);
                         value = formatValue(dateTimeValue, typeHint);
                     }
                 }
                 else if (StringUtils.isTypeOf(typeHint, "binary")) {
                     // Binary values are read in 1024-byte chunks until readBytes returns zero or
                     // less.
                     byte[] buffer = new byte[1024];
                     int totalBytes = 0;
                     ByteStreamBuffer bytesBuffer = new ByteStreamBuffer();
                     while (true) {
                         int bytesRead = rowReader.readBytes(resultIndex, buffer, 0, buffer.length);
                         if (bytesRead <= 0) {
                             break;
                         }
                         totalBytes += bytesRead;
                         bytesBuffer.append(buffer, 0, bytesRead);
                         // A fresh array is allocated after each append, so a chunk already passed
                         // to bytesBuffer is never written into again.
                         buffer = new byte[buffer.length];
                     }
                     byte[] data = bytesBuffer.getBytes(0, totalBytes);
                    value = StringUtils.toCharset(StringUtils.toText(data, false), "ISO8859-1");
                }
                else {
                    value = rowReader.getValue(resultIndex);
                }
                StringBuilder bindingEntry = null;
                if (bindingMap.containsKey(bindingName)) {
                    bindingEntry = bindingMap.get(bindingName);
                }
                else {
                    bindingEntry = new StringBuilder();
                    bindingMap.put(bindingName, bindingEntry);
                }
                // The length before appending lets the return value count only this row's growth,
                // not text left from earlier rows.
                int previousLen = bindingEntry.length();
                if (value == null) {
                    bindingEntry.append("null,");
                }
                else {
                    bindingEntry.append("\"").append(StringUtils.escape(value, false)).append("\"").append(",");
                }
                batchSize += bindingEntry.length() - previousLen;
            }
        }
        return batchSize;
    }

    // Builds {"1":{"type":"...","value":[...]},...} from the collected values, dropping each trailing comma
    private String buildBindingJson(Hashtable<String, String> columnTypeMap, Hashtable<String, StringBuilder> bindingMap) throws CoreException {
         // Requires the columnTypeMap keys to be exactly @1 through @n, each with a builder in
         // bindingMap; for example, @1 holding "a","b", becomes
         // "1":{"type":...,"value":["a","b"]}.
         StringBuilder bindingBuf = new StringBuilder();
         int paramCount = columnTypeMap.size();
         bindingBuf.append("{");
         for (int index = 0; index < paramCount; index++) {
             String paramKey = "@" + (index + 1);
             String paramType = columnTypeMap.get(paramKey);
             StringBuilder paramValues = bindingMap.get(paramKey);
             // The trailing comma is removed in place, which changes the builder, so the map has
             // to be cleared before it is reused, as executeBindBatches does after each flush.
             paramValues.setLength(paramValues.length() - 1);
             bindingBuf.append("\"").append(index + 1).append("\"").append(":").append("{\"type\":").append("\"").append(paramType).append("\"").append(",").append("\"value\"").append(":[").append(paramValues.toString()).append("]}");
             // A comma separates entries, with none after the last one, which keeps the JSON
             // object valid.
             if (index + 1 < paramCount) {
                 bindingBuf.append(",");
             }
         }
         bindingBuf.append("}");
         return bindingBuf.toString();
    }

    /**
     * Sends the rows through a FileUploader request instead of inline bindings, then counts the
     * inserted rows reported back into resultRows.
     */
    private int uploadBindings(String originalTableName, InsertStatement insert, Hashtable<String, String> columnTypeMap, Hashtable<String, String> bindingTypeMap) throws Exception {
         Dialect dialect = new SnowflakeWriter();
         dialect.setOptions(SqlOptions.NATIVE);
         properties.setString("sqltext", StringUtils.escape(dialect.render(insert), false));
         ArrayList bindingColumns = new ArrayList();
         ExpressionList insertColumns = insert.getColumns();
         String[] columnTypes = new String[insertColumns.size()];
         boolean[] columnIsDate = new boolean[insertColumns.size()];
         for (int i = 0; i < insertColumns.size(); i++) {
             String bindingName = null;
             String columnName = ((ColumnReference) insertColumns.get(i)).getParameterName();
             // A column whose parameter has no binding name leaves its slot in columnTypes null
             // and is not counted.
             if (columnTypeMap.containsKey(columnName)) {
                 bindingName = columnTypeMap.get(columnName);
             }
             if (!StringUtils.isBlank(bindingName)) {
                 bindingColumns.add(bindingName);
                 columnTypes[i] = bindingTypeMap.get(columnName);
                 columnIsDate[i] = isDateType(bindingTypeMap.get(columnName));
             }
         }
         // Every entry of the second map must be matched by an insert column, otherwise the upload
         // is refused before any request is sent.
         if (bindingColumns.size() != bindingTypeMap.size()) {
             throw new CoreException("CoreException", "Missed the input parameters.");
         }
         // originalTableName names the table the rows are read from, and the insert's table name
         // is the upload destination.
         properties.setString("_uploadmemorytablename", originalTableName);
         properties.setString("_uploadtablename", insert.getTableName());
         for (int typeIndex = 0; typeIndex < columnTypes.length; typeIndex++) {
              // Column types are stored by insert-column position so they line up with the upload
              // columns.
              properties.putElement("_uploadcolumntype", columnTypes[typeIndex], typeIndex);
         }
         request.execute(new FileUploader(), properties, this);
         int totalRowsAffected = 0;
         if (resultRows != null) {
            for (int i = 0; i < resultRows.size(); i++) {
                Vector resultRow = (Vector) resultRows.get(i);
                // Requires "number of rows inserted" in columnIndex; for example, stored rows
                // holding "5" and "3" at that position sum to 8, and a cell that is missing or
                // null is skipped.
                int columnInsertPosition = ((Integer) columnIndex.get("number of rows inserted")).intValue();
                if ((columnInsertPosition < resultRow.size()) && (resultRow.get(columnInsertPosition) != null)) {
                  String rowsInserted = resultRow.get(columnInsertPosition).toString();
                  totalRowsAffected += StringUtils.parseInt(rowsInserted, 0);
                 }
            }
        }
        return totalRowsAffected;
    }

    private int executeBindBatches(InsertStatement insert, ResultMetadata rowReader, Hashtable<String, String> columnTypeMap, Hashtable<String, String> bindingTypeMap) throws Exception {
         Dialect formatter = new SnowflakeWriter();
         formatter.setOptions(SqlOptions.NATIVE);
         properties.setString("sqltext", StringUtils.escape(formatter.render(insert), false));
         Hashtable bindingMap = new Hashtable();
         int totalBytes = 0;
         // Rows build up in bindingMap until their character total reaches MAX_BATCH_BYTES.
         while (rowReader.hasNext()) {
             int currentBatchSize = appendRowValues(rowReader, bindingTypeMap, columnTypeMap, bindingMap);
             totalBytes += currentBatchSize;
             // Example: if each row adds 4,000,000 characters, the sixth row brings the total to
             // 24,000,000, which is at least 20,971,520, so those six rows are sent together.
             if (totalBytes >= MAX_BATCH_BYTES) {
                 String bindingJson = buildBindingJson(columnTypeMap, bindingMap);
                 properties.setString("binding", bindingJson);
                 request.execute(new AsyncQueryResults(), properties, this);
                 // Clearing the map and the counter starts a new batch; buildBindingJson has
                 // already trimmed these builders, so they cannot be reused.
                 bindingMap.clear();
                 totalBytes = 0;
             }
        }
        // The final partial batch is sent here; if there were no rows, or no parameters produced
        // text, no request is made.
        if (totalBytes > 0) {
             String bindingJson = buildBindingJson(columnTypeMap, bindingMap);
             properties.setString("binding", bindingJson);
             request.execute(new AsyncQueryResults(), properties, this);
         }
         // The count is taken from resultRows after all batches, the same way uploadBindings
         // counts.
         int totalRowsAffected = 0;
         if (resultRows != null) {
            for (int i = 0; i < resultRows.size(); i++) {
                Vector resultRow = (Vector) resultRows.get(i);
                int columnInsertPosition = ((Integer) columnIndex.get("number of rows inserted")).intValue();
                if ((columnInsertPosition < resultRow.size()) && (resultRow.get(columnInsertPosition) != null)) {
                  String rowsInserted = resultRow.get(columnInsertPosition).toString();
                  totalRowsAffected += StringUtils.parseInt(rowsInserted, 0);
                 }
             }
        }
        return totalRowsAffected;
    }

    private void executePlainStatement() throws Exception {
         BaseExpression queryExpression = query.getStatement();
         String queryText = query.getSql();
         properties.setString("sqltext", StringUtils.escape(queryText, false));
         // Parameters are bound only when the query was parsed into a statement; otherwise the
         // text is sent without bindings.
         if (queryExpression != null) {
              ExpressionList parameters = queryExpression.getParameters();
              bindParameters(properties, parameters);
         }
         request.execute(new AsyncQueryResults(), properties, this);
    }

    private InsertStatement prepareSource(InsertStatement originalStmt, Hashtable<String, String> columnTypeMap, Hashtable<String, String> bindingTypeMap) throws Exception {
         // The binder is given bindingTypeMap; afterwards columnTypeMap only receives names that
         // are already keys there.
         ParamBinder binder = new ParamBinder(originalStmt, bindingTypeMap);
         RewrittenStatement rewriter = new RewrittenStatement(originalStmt);
         rewriter.getStatement().setQueryBlock(null);
         binder.bind(rewriter);
         ExpressionList items = rewriter.getBlock().getItems();
         for (int i = 0; i < items.size(); i++) {
              Expression2 valueExpr = ((Expression) items.get(i)).getValue();
              if ((valueExpr != null) && ((valueExpr instanceof ColumnExpression))) {
                  String columnName = ((ColumnExpression) valueExpr).getName();
                  if (bindingTypeMap.containsKey(columnName)) {
                      // The type comes from the table metadata together with the
                      // _persist_client_timestamp_mapping property.
                      columnTypeMap.put(columnName, getColumnTypeFromTable((Expression) items.get(i), rewriter.getBlock(), tableMetadata, properties.getString("_persist_client_timestamp_mapping")));
                  }
             }
         }
         return rewriter.getStatement();
    }

    /**
     * Builds a CREATE TABLE for target, copying nullability, precision, scale, SQL type and key
     * flag from the metadata of the expression's table.
     */
    protected BaseExpression createInsertStatement(FromSource target, BaseExpression expression) {
         ColumnLookup lookup = null;
         String tableName = expression.getTableName();
         // lookup stays null when the table is not in tableMetadata, so the table must be known
         // before this is called.
         if (tableMetadata.containsKey(tableName.toLowerCase())) {
            lookup = tableMetadata.get(tableName.toLowerCase());
         }
         CreateTableStatement createStmt = new CreateTableStatement(new SnowflakeDialect());
         createStmt.setTable(target);
         ExpressionList columns = expression.getColumns();
         ExpressionList colDefs = new ExpressionList();
         for (int i = 0; i < columns.size(); i++) {
             Expression col = (Expression) columns.get(i);
             ColumnDef colInfo = lookup.findColumn(col.getColumnName(), col.getQualifier());
             // Columns without metadata are left out of the created table.
             if (colInfo != null) {
                 ColumnRule colDef = new ColumnRule();
                 colDef.nullable = colInfo.isNullable();
                 colDef.precision = (colInfo.getPrecision() + "");
                 colDef.name = col.getColumnName();
                 colDef.scale = (colInfo.getScale() + "");
                 colDef.dataType = TypeUtils.getTypeName(colInfo.getSqlType());
                 colDef.primaryKey = colInfo.isKey();
                 colDefs.add(colDef);
             }
        }
        createStmt.setColumns(colDefs);
        return createStmt;
    }

    /**
     * Builds a MERGE from the temporary table into the insert's target, matching on key columns,
     * updating non-key columns and inserting all columns.
     */
    private BaseExpression buildMergeStatement(FromSource tempTable, InsertStatement insertStmt) throws CoreException {
         FromSource targetTable = insertStmt.getFrom();
         ExpressionList stmtColumns = insertStmt.getColumns();
         ExpressionList nonKeyColumns = new ExpressionList();
         ExpressionList keyColumns = new ExpressionList();
         ColumnLookup columnLookup = tableMetadata.get(targetTable.getName().toLowerCase());
         for (int i = 0; i < stmtColumns.size(); i++) {
             Expression expr = (Expression) stmtColumns.get(i);
             if ((expr instanceof ColumnReference)) {
                 if (columnLookup.isKeyColumn(expr.getColumnName())) {
                    keyColumns.add(expr);
                 }
                 else {
                    nonKeyColumns.add(expr);
                 }
            }
        }
        // At least one statement column must be a key column in the target's metadata.
        ColumnReference firstKeyColumn = (ColumnReference) keyColumns.get(0);
        FromSource targetSource = new FromSource(
              targetTable.getDatabase(), 
              targetTable.getSchema(), 
              targetTable.getName(), 
              "Target");
        BooleanExpression conditionExpr = new ComparisonPredicate(
              new ColumnReference(targetSource, firstKeyColumn.getColumnName()),
              ComparisonOperator.EQUAL,
             new ColumnReference(tempTable, firstKeyColumn.getColumnName()));
        // Further keys are chained with AND, nested to the left; with keys id and region the
        // condition is (Target.id = temp.id) AND (Target.region = temp.region).
        for (int i = 1; i < keyColumns.size(); i++) {
             ColumnReference keyCol = (ColumnReference) keyColumns.get(i);
             conditionExpr = new ComparisonExpression(
                              conditionExpr,
                              LogicalOperator.And,
                              new ComparisonPredicate(
                                    new ColumnReference(targetSource, keyCol.getColumnName()),
                                    ComparisonOperator.EQUAL,
                                    new ColumnReference(tempTable, keyCol.getColumnName())));
        }
        ExpressionList updateElements = new ExpressionList();
        ExpressionList insertElements = new ExpressionList();
        for (int i = 0; i < nonKeyColumns.size(); i++) {
             Expression expr = (Expression) nonKeyColumns.get(i);
             ColumnReference updateElement = new ColumnReference(
                                       targetSource,
                                       expr.getColumnName(),
                                       new ColumnReference(tempTable, expr.getColumnName()));
             updateElements.add(updateElement);
             // The same element objects go into both clauses, so the non-key columns come first in
             // the insert list.
             insertElements.add(updateElement);
        }
        // Key columns are appended after the non-key columns in the insert list.
        for (int i = 0; i < keyColumns.size(); i++) {
             Expression expr = (Expression) keyColumns.get(i);
             insertElements.add(new ColumnReference(
                               targetSource,
                               expr.getColumnName(),
                               new ColumnReference(tempTable, expr.getColumnName())));
        }
        ExpressionList matchClauses = new ExpressionList();
        matchClauses.add(new MergeUpdateClause(updateElements));
        matchClauses.add(new MergeInsertClause(insertElements));
        MergeNode mergeStmt = new MergeNode(null);
        mergeStmt.setTarget(targetSource);
        mergeStmt.setSource(tempTable);
        mergeStmt.setCondition(conditionExpr);
        mergeStmt.setClauses(matchClauses);
        return mergeStmt;
    }

    /**
     * Builds a MERGE whose source is a derived row, aliased Source, made from the key columns'
     * literal value text; matching is on those keys, non-key values are updated, and every kept
     * column is inserted in statement order.
     */
    private BaseExpression buildMergeWithSource(InsertStatement insertStmt) throws CoreException {
        FromSource targetTable = insertStmt.getFrom();
        ExpressionList stmtColumns = insertStmt.getColumns();
        ExpressionList nonKeyColumns = new ExpressionList();
        ExpressionList matchedElements = new ExpressionList();
        ExpressionList keyColumns = new ExpressionList();
        for (int i = 0; i < stmtColumns.size(); i++) {
            Expression expr = (Expression) stmtColumns.get(i);
            FromSource colSource = expr.getFrom();
            // A column without its own source is looked up in the insert's target table.
            if (colSource == null) {
                colSource = targetTable;
            }
            if ((expr instanceof ColumnReference)) {
               String tableKey = colSource.getName().toLowerCase();
               // Columns whose table is missing from tableMetadata are left out of every clause.
               if (tableMetadata.containsKey(tableKey)) {
                   ColumnLookup columnLookup = tableMetadata.get(tableKey);
                   ColumnExpression value = null;
                   if (expr.getValue() != null) {
                      value = new ColumnExpression(expr.getValue().getText());
                   }
                   // Key columns go only to the join and insert lists, never to the update list.
                   if (columnLookup.isKeyColumn(expr.getColumnName())) {
                       keyColumns.add(expr);
                   }
                   else if (value != null) {
                       nonKeyColumns.add(new ColumnReference(expr.getFrom(), expr.getColumnName(), value));
                   }
                   else {
                      nonKeyColumns.add(expr);
                   }
                   if (value != null) {
                       matchedElements.add(new ColumnReference(expr.getFrom(), expr.getColumnName(), value));
                   }
                   else {
                       matchedElements.add(expr);
                   }
               }
            }
       }
       ExpressionList keyMapColumns = new ExpressionList();
       for (int i = 0; i < keyColumns.size(); i++) {
            Expression expr = (Expression) keyColumns.get(i);
            // Each key column needs a value, because its text becomes the source column of the
            // same name.
            keyMapColumns.add(new ColumnExpr(expr.getColumnName(), new ColumnExpression(expr.getValue().getText())));
       }
       JoinNode joinNode = new JoinNode(null);
       joinNode.setColumns(keyMapColumns);
       // The source holds only the key columns, so the join condition below can refer to them
       // through the alias Source.
       FromSource sourceSubquery = new FromSource(joinNode, "Source");
       FromSource targetSource = new FromSource(
                               targetTable.getDatabase(),
                               targetTable.getSchema(),
                               targetTable.getName(),
                               "Target");
       // At least one key column is required, because the first one starts the join condition.
       ColumnReference firstKeyColumn = (ColumnReference) keyColumns.get(0);
       BooleanExpression joinCondition = new ComparisonPredicate(
                                 new ColumnReference(targetSource, firstKeyColumn.getColumnName()),
                                 ComparisonOperator.EQUAL,
                                 new ColumnReference(sourceSubquery, firstKeyColumn.getColumnName()));
       for (int i = 1; i < keyColumns.size(); i++) {
            ColumnReference keyCol = (ColumnReference) keyColumns.get(i);
            joinCondition = new ComparisonExpression(
                              joinCondition,
                              LogicalOperator.And,
                              new ComparisonPredicate(
                                    new ColumnReference(targetSource, keyCol.getColumnName()),
                                    ComparisonOperator.EQUAL,
                                    new ColumnReference(sourceSubquery, keyCol.getColumnName())));
       }
       ExpressionList whenClauses = new ExpressionList();
       // The update clause uses the non-key columns and the insert clause uses every kept column,
       // keys included.
       whenClauses.add(new MergeUpdateClause(nonKeyColumns));
       whenClauses.add(new MergeInsertClause(matchedElements));
       MergeNode mergeStmt = new MergeNode(null);
       mergeStmt.setTarget(targetSource);
       mergeStmt.setSource(sourceSubquery);
       mergeStmt.setCondition(joinCondition);
       mergeStmt.setClauses(whenClauses);
       return mergeStmt;
    }
}
