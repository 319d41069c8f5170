/*
 * Runs a query through an asynchronous executor and streams its results in one of three ways:
 * planning page requests for every result chunk, handing one chunk to ChunkReadTask, or reading
 * buffered pages through a cursor that persists across calls. Query preparation can rewrite joins
 * so that columns of keyed tables get table-prefixed aliases. It then stores the SQL text and
 * bound parameters in properties. Results come back through addRow, where schema rows build the
 * columnIndexes map and fix up table and column names, and data rows are padded to that map's
 * size. The request's statestore carries the row buffer, chunk metadata, chunk nodes and cursor
 * holder from one call to the next.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ChunkedRowReader extends BaseCommand implements RowSink, Operation {
   public void addRow(JsonNode row) throws CoreException {
      if(StringUtils.toBoolean(row.getString("@isschema"), false)) {
         recordColumn(row);
      }
      else {
         Vector rowData = row.toList();

         // setSize pads with nulls up to the number of known columns, and the max keeps a longer
         // row at its own length, so rows are never truncated. Example: with 3 known columns, the
         // row [a, b] becomes [a, b, null].
         if(rowData.size() != columnIndexes.size()){
            rowData.setSize(columnIndexes.size() > rowData.size() ? columnIndexes.size() : rowData.size());
         }

         JsonNode resultRow = request.getResultRow();

         // Fills the result row by position, attaches the name-to-position map, and commits the
         // row.
         resultRow.setStrict(true);
         resultRow.fromList(rowData);
         resultRow.fromMap(columnIndexes);

         request.commitResult();
      }
   }

   public String getDescription() {
      return null;
   }

   public void execute(CommandRequest request) throws CoreException {
      initialize(request);

      // Any exception other than CoreException is wrapped in a CoreException that carries its
      // message, so callers only ever see CoreException.
      try {
         dispatch();
      } catch (CoreException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new CoreException("CoreException", StringUtils.getMessage(ex), ex);
      }
   }

   private void dispatch() throws CoreException {
      // parallellevel defaults to 0, so degrees 0 and 1 both take the sequential readRows path,
      // while a value such as 4 takes the parallel branch.
      int degree = StringUtils.toInt(this.properties
            .getString("parallellevel"), 0);

      // Parallel reads either plan the chunk pages or read a single chunk.
      if(degree > 1) {
         // Without a chunkurl parameter this call plans the pages for all chunks; with one, it
         // reads only that chunk.
         String url = request.getParameter("chunkurl");

         if(StringUtils.isEmpty(url)) {
            readChunked();
         }
         else {
            request.execute(new ChunkReadTask());
         }
      }
      else {
         readRows();
      }
   }

   private void readRows() throws CoreException {
      try {
         // rows@next is empty on the first call. Later it is parsed as the count of rows already
         // read, which seeds rowsRead below.
         String queryId = this.properties.getString("rows@next");
         long startTime;

         if(StringUtils.isEmpty(queryId)) {
            // SQL preparation runs only when rows@next is empty.
            rewriteQuery();

            // Passthrough sends the query's own SQL text and binds parameters from the statement,
            // if one was parsed.
            if(this.queryPassthrough) {
               BaseExpression expr = query.getStatement();

               this.properties.setString("sqltext", StringUtils.normalize(query.getSql(), false));

               if(expr != null) {
                  ExpressionList parameters = expr.getParameters();
                  this.bindParameters(this.properties, parameters);
               }
            }
            else {
               // Otherwise the columns and key columns are resolved from the query block, and the
               // statement is rendered by the dialect writer with default options. Parameters are
               // then bound against those columns.
               columns = buildColumns( 
                  query.getQueryBlock());

               KeyColumnResolver task = new KeyColumnResolver(query.getQueryBlock(), 
                                                   columns);
               task.resolve(query);
               keyColumns = task.getKeyColumns();

               Dialect dialect = new SnowflakeWriter();
               dialect.setOptions(SqlOptions.DEFAULT);

               this.properties.setString("sqltext", 
                  StringUtils.normalize(dialect.toSql(query.getStatement()), false));

               ExpressionList parameters = query.getStatement().getParameters();

               if(parameters != null && parameters.size() > 0) {
                  this.bindParametersWithList(this.properties, parameters, columns);
               }
            }
         }

         // restoreCursor also fetches or creates the shared row buffer, so it must run before
         // logRead takes a page from it.
         currentCursor = restoreCursor();

         if(currentCursor != null) {
            rowsRead = StringUtils.toInt(queryId, 0);
            startTime = System.currentTimeMillis();

            // A ready cursor has a page buffered, which logRead emits now; otherwise the cursor is
            // resumed to fetch more.
            if(currentCursor.isReady()) {
               logRead(startTime);
            }
            else {
               fetchNext();
            }
         }
         else {
            ((CommandExecutor) request).execute(
               new AsyncQueryResults(),  
              this.properties, this);
            // The executor above receives this object as its row sink; the statestore read next
            // supplies the chunk metadata and nodes used by the rest of this branch.
            StateStore requestCache = (StateStore) request
                  .getAttribute("statestore");

            // Stores the current column map in the chunk metadata so that a later call can restore
            // it in restoreCursor.
            if(requestCache.get("trunkinfo") != null) {
               ChunkMetadata trunkInfo = (ChunkMetadata) requestCache
                     .get("trunkinfo");
               trunkInfo.setColumnIndexes(columnIndexes);
            }

            ItemList nodes = (ItemList) requestCache
                  .get("chunknodes");

            // All chunks go to a single ChunkDownloader task, which receives every chunk URL as an
            // indexed chunkurl element.
            if(nodes != null && !nodes.isEmpty()) {
               JsonNode chunkRequest = request.createParameters();
               StringUtils.copyProperties(
                this.properties, chunkRequest, false);
               Vector urls = nodes.getItems();

               for(int i = 0; i < urls.size(); i++) {
                  ColumnInfo node = (ColumnInfo) urls.get(i);
                  chunkRequest.putElement("chunkurl", 
                     node.name, i);
               }

               ChunkDownloader task = new ChunkDownloader();
               currentCursor = ((CommandExecutor) request).startTask(task, chunkRequest);
               currentCursor.setMode(1);
               // The timeout is 60 when the Timeout property gives none.
               currentCursor.setTimeout(StringUtils.toInt(
                     this.properties.getString("Timeout"), 60));

               CursorHolder requestMUID = new CursorHolder();
               requestMUID.cursor = currentCursor;

               // The holder is saved under the request's key so that the next call's restoreCursor
               // finds this cursor instead of running the query again.
               String key = RequestHeaderConfigurer.getKey(request, 
                  this.properties);

               requestCache.put(key, requestMUID);

               startTime = System.currentTimeMillis();
               logRead(startTime);
            }
         }
      } catch (CoreException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new CoreException("CoreException", StringUtils.getMessage(ex), ex);
      }
   }

   private void readChunked() throws CoreException {
      try {
         // Same SQL preparation as the first call of readRows.
         rewriteQuery();

         if(this.queryPassthrough) {
            this.properties.setString("sqltext", StringUtils.normalize(query.getSql(), false));

            BaseExpression expr = query.getStatement();

            if(expr != null) {
               ExpressionList parameters = expr.getParameters();
               this.bindParameters(this.properties, parameters);
            }
         }
         else {
            columns = buildColumns(query.getQueryBlock());

            KeyColumnResolver task = new KeyColumnResolver(query.getQueryBlock(), 
                                                columns);
            task.resolve(query);
            keyColumns = task.getKeyColumns();

            Dialect dialect = new SnowflakeWriter();
            dialect.setOptions(SqlOptions.DEFAULT);

            this.properties.setString("sqltext", 
               StringUtils.normalize(dialect.toSql(query.getStatement()), false));

            ExpressionList parameters = query.getStatement().getParameters();

            if(parameters != null && parameters.size() > 0) {
               this.bindParametersWithList(this.properties, parameters, columns);
            }
         }
      } catch (CoreException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new CoreException("CoreException", StringUtils.getMessage(ex), ex);
      }

      ((CommandExecutor) request).execute(
         new AsyncQueryResults(),  
        this.properties, this);
      StateStore requestCache = (StateStore) request
            .getAttribute("statestore");

      // Unlike readRows, this method keeps the chunk metadata and nodes in fields.
      if(requestCache.get("trunkinfo") != null) {
         trunkInfo = (ChunkMetadata) requestCache
               .get("trunkinfo");
         trunkInfo.setColumnIndexes(columnIndexes);
      }

      chunkNodes = (ItemList) requestCache
            .get("chunknodes");
      PageProvider pageProvider = (PageProvider) request
            .getAttribute("pageprovider");

      if(chunkNodes != null) {
         Vector nodes = chunkNodes.getItems();

         // PageSize comes from the connection and defaults to 5000.
         int pageSize = StringUtils.toInt(connection.getProperty(
                  "PageSize"), 5000);
         int firstPageIndex = 0;

         // Each chunk node becomes one PageRequest keyed by its chunk index. The node's fields are
         // read as stored under these keys: name as the URL, type as the index, precision as the
         // row count, and nullable as the chunk size.
         for(int i = 0; i < nodes.size(); i++) {
            ColumnInfo node = (ColumnInfo) nodes.get(i);
            JsonNode chunkRequest = HttpClientFactory.create();
            StringUtils.copyProperties(
             this.properties, chunkRequest, false);

            chunkRequest.setString("chunkurl", 
               node.name);
            chunkRequest.setString("chunkindex", 
               StringUtils.valueOf(node.type));
            chunkRequest.setString("rowcount", 
               StringUtils.valueOf(node.precision));
            // pageindex is the first overall page number of this chunk.
            chunkRequest.setString("pageindex", 
               StringUtils.valueOf(firstPageIndex));
            chunkRequest.setString("chunksize", 
               StringUtils.valueOf(node.nullable));

            PageRequest pageBuilder = new PageRequest(StringUtils.valueOf(
                        node.type), chunkRequest);
            pageProvider.enqueue(pageBuilder);

            // Each chunk reserves rowcount/pageSize + 1 pages. Example: with a page size of 5000
            // and chunks of 12000 and 3000 rows, the first chunk starts at page 0 and takes 3, the
            // second starts at 3, and a third would start at 4.
            firstPageIndex += node.precision/pageSize + 1;
         }
      }
   }

   private ChunkTask restoreCursor() throws CoreException {
      StateStore requestCache = (StateStore) request
            .getAttribute("statestore");
      // The row buffer is shared through the statestore. The first call creates it with a size
      // from PageBufferSize (default 50), and later calls reuse it.
      rowBuffer = (ChunkQueue) requestCache.get(
            "rowbuffer");

      if(rowBuffer == null) {
         int bufferSize = StringUtils.toInt(this.properties.getString(
               "PageBufferSize"), 50);
         rowBuffer = new ChunkQueue(bufferSize, this.connection);
         requestCache.put("rowbuffer", rowBuffer);
      }

      String key = RequestHeaderConfigurer.getKey(request, 
            this.properties);
      // A holder under the request key means a cursor from an earlier call. Its column map is then
      // restored from the chunk metadata, which must be present.
      Object value = requestCache.get(key);
      CursorHolder requestMUID = value == null ? null : 
            (CursorHolder) value;

      if(requestMUID != null) {
         ChunkMetadata trunkInfo = (ChunkMetadata)requestCache
            .get("trunkinfo");
         columnIndexes = trunkInfo.getColumnIndexes();

         return requestMUID.cursor;
      }

      return null;
   }

   private void fetchNext() throws CoreException {
      currentCursor.resume();
   }

   private void logRead(long startTime) throws CoreException {
      ChunkTask cursor = currentCursor;

      // Does nothing if no page is ready. Otherwise it acknowledges the cursor, takes one page,
      // logs the row count and elapsed time at level 5, and posts each row as its own RowBatch.
      if(cursor.isReady()) {
         cursor.acknowledge();

         ResultGrid buffer = rowBuffer.take();
         StringBuilder message = new StringBuilder();
         message.append("[Reading] ").append(buffer.getRowCount())
         .append("(rows) ").append(System.currentTimeMillis() - startTime)
         .append(" (ms)");

         ProgressLogger.log(connection, 5, message
               .toString());
         WebAppContext webApp = ((CommandExecutor) request)
               .getContext();


         for(int i = 0; i < buffer.getRowCount(); i++) {
            Vector row = buffer.getRow(i);
            RowBatch batch = new RowBatch(false, columnIndexes, row, null);
            webApp.post(new RowBatchHolder(null, batch));
            rowsRead++;
         }

         // Records the page in the buffer statistics and publishes the running row total as the
         // position, as a decimal string.
         rowBuffer.getStatistics().add(buffer);
         ((ColumnSource) request.getAttribute("PAGEPROVIDER")).setPosition(rowsRead + "");
      }
   }

   /**
    * Only joins are rewritten. Other queries leave aliased false, so recordColumn keys columns by
    * their bare lower-cased names.
    */
   private void rewriteQuery() throws Exception {
      if(query.getStatement() == null) {
         return;
      }
      else if(!query.getQueryBlock().isJoin()) {
         return;
      }

      aliased = true;
      TableAliasCollector keyTask = new TableAliasCollector();
      keyTask.collect(query.getStatement());
      // keyNames is checked below with lower-cased table names.
      this.keyNames = keyTask.getAliases();
      this.names = keyTask.getTableNames();

      ExpressionList columns = new ExpressionList();
      aliasMap = new Hashtable();
      BaseExpression topExpr = query.getStatement();
      ExpressionList list = topExpr.getColumns();
      // Rebuilds the select list in its original order, replacing only those column references
      // whose table is in keyNames.
      for(int i = 0; i < list.size(); i++) {
         Expression expr = (Expression) list.get(i);

         if(expr instanceof ColumnReference) {
            if(expr.getTable() == null) {
               columns.add(expr);
            }
            else {
               FromSource table = expr.getTable();
               String tableName = table.getName();

               if(!this.keyNames.containsKey(tableName.toLowerCase())) {
                  columns.add(expr);
               }
               else {
                  // Columns of keyed tables get a table-prefixed alias.
                  String alias = tableName + expr.getName();
                  // Example: table Orders with column Id gives the alias OrdersId, and aliasMap
                  // maps ordersid back to (Orders, Id) so that recordColumn can restore both
                  // names.
                  ColumnReference column = new ColumnReference(table, 
                                                                          expr.getName(), alias);
                  columns.add(column);

                  NameValuePair name = new NameValuePair(tableName, 
                                                                      expr.getName());
                  aliasMap.put(alias.toLowerCase(), name);
               }
            }
         }
         else {
            columns.add(expr);
         }
      }

      ((QueryBlock) topExpr).setColumns(columns);
      SqlOptions options = this.query.getOptions();
      // The new ParsedQuery keeps the original SQL text, and only its statement tree carries the
      // aliases. The passthrough path, which sends getSql, therefore sends the text without them.
      query = new ParsedQuery(this.query.getSql(), topExpr, options);
   }

   private void recordColumn(JsonNode row) throws CoreException {
      String tableName = row.getString("TableName");
      String columnName = row.getString("ColumnName");

      if(this.columnIndexes == null) {
         this.columnIndexes = new HashMap();
      }

      // Aliased keys take the form table.column, lower-cased, and an alias found in aliasMap maps
      // back to its original table and column. Example: OrdersId becomes orders.id.
      if(aliased) {
         String key = "";

         if(aliasMap.containsKey(columnName.toLowerCase())) {
            NameValuePair name = (NameValuePair) aliasMap.get(columnName.toLowerCase());
            key = name.name + "." + name.value;
         } 
         else if(!StringUtils.isEmpty(tableName)) {
            key = tableNameOf(tableName) + "." +
               columnNameOf(tableName, columnName);
         }
         else {
            key = columnNameOf(tableName, columnName);
         }

         // Each new key gets the next position, so positions follow the order in which keys are
         // first seen, and a repeated key keeps its first position.
         if(!this.columnIndexes.containsKey(key.toLowerCase())) {
            this.columnIndexes.put(key.toLowerCase(), this.columnIndexes.size());
         }
      }
      else {
         // Without aliasing the key is only the lower-cased column name, so same-named columns
         // from different tables share one position.
         String key = columnName.toLowerCase();

         if(!this.columnIndexes.containsKey(key)) {
            this.columnIndexes.put(key, this.columnIndexes.size());
         }
      }

      JsonNode resultRow = request.getResultRow();
      resultRow.setStrict(true);
      resultRow.fromMap(row.toMap());

      // map gives each lower-cased field name its position in the row. The set calls below use
      // these positions to edit values in the cloned list.
      HashMap map = row.toMap();
      Vector list = (Vector) row.toList().clone();

      // An aliased column reports its original table and column instead of the alias.
      if(aliasMap != null && aliasMap.containsKey(columnName.toLowerCase())) {
         NameValuePair name = (NameValuePair) aliasMap.get(columnName.toLowerCase());
         list.set(((Integer) map.get("TableName".toLowerCase())).intValue(), 
            name.name);
         list.set(((Integer) map.get("ColumnName".toLowerCase())).intValue(), 
            name.value);
      }

      // A column with no table name in a non-aliased query takes the name of the query block's
      // table, when the block has one.
      if(StringUtils.isEmpty(tableName) && !aliased){
         QueryBlock queryBlock = this.query.getQueryBlock();

         if(queryBlock != null && queryBlock.getTable() != null) {
            String dst = queryBlock.getTable().getName();
            list.set(((Integer) map.get("TableName".toLowerCase())).intValue(), 
               dst);
         }
      }
      else if(tableName != null && !tableName.startsWith("SYS$")) {
         // Table names not starting with SYS$ are replaced by the resolved table name when it
         // differs, and the column name by the resolved one when it differs ignoring case.
         String realName = tableNameOf(tableName);

         if(!StringUtils.isEmpty(realName) && !realName.equals(tableName)) {
            list.set(((Integer) map.get("TableName".toLowerCase())).intValue(), 
               realName);
         }

         realName = columnNameOf(tableName, columnName);

         if(!StringUtils.isEmpty(realName) && !StringUtils.equalsIgnoreCase(realName, columnName)) {
            list.set(((Integer) map.get("ColumnName".toLowerCase())).intValue(), 
               realName);
         }
      }

      // Columns listed in keyColumns are marked with IsKey set to True.
      if(this.keyColumns != null && this.keyColumns.containsKey(columnName.toLowerCase())) {
         list.set(((Integer) map.get("IsKey".toLowerCase())).intValue(), 
            "True");
      }

      resultRow.fromList(list);

      request.commitResult();
   }

   /**
    * Returns the name of the table the query block finds, or the given name when there is no block
    * or no match.
    */
   private String tableNameOf(String tableName) {
      QueryBlock block = query.getQueryBlock();

      if(block == null) {
         return tableName;
      }

      FromSource table = block.findTable(tableName);

      if(table == null) {
         return tableName;
      }

      return table.getName();
   }

   /**
    * Returns the name of the column the query block finds, or the given name when there is no
    * block or no match.
    */
   private String columnNameOf(String tableName, String columnName) {
      QueryBlock block = query.getQueryBlock();

      if(block == null) {
         return columnName;
      }

      Expression column = block.findColumn(tableName, columnName);

      if(column == null) {
         return columnName;
      }

      return column.getName();
   }

   /**
    * With more than one table name, which only rewriteQuery sets, columns come from the resolver,
    * and columns found in the block's condition are appended after them.
    */
   private List<ColumnMetaImpl> buildColumns(QueryBlock queryBlock) throws Exception {
      List columns = new ArrayList();
      if(names != null && names.size() > 1 ) {
         ColumnResolver meta = new ColumnResolver(this.connection, queryBlock);
         columns = new Node(meta).getColumns();
         if(queryBlock.getCondition()  != null) {
            ColumnCollector task = new ColumnCollector();
            meta.visit(queryBlock.getCondition(), null, task);
            for(int i = 0; i < task.columns.size(); i++) {
               columns.add(task.columns.get(i));
            }
         }
         return columns;
      }
      // Otherwise each looked-up column becomes a ColumnMetaImpl with index -1. Column order
      // follows the Hashtable key enumeration, which has no defined order.
      Hashtable allcols = this.connection.getColumnLookups(queryBlock);
      Enumeration e = allcols.keys();

      while(e.hasMoreElements()) {
         String k = (String) e.nextElement();
         ColumnLookup cl = (ColumnLookup) allcols.get(k);

         for(int i = 0; i < cl.getCount(); i++) {
            columns.add(ColumnMetaImpl.create(-1, 
                                               cl.getName(i), cl.getName(i), cl.getTable(i), cl
                  .getSchema(i), (ColumnDef) cl.getColumn(i)));
         }
      }
      return columns;
   }

   /**
    * Shared with other calls through the statestore under rowbuffer, and set in restoreCursor.
    */
   private ChunkQueue rowBuffer = null;
   /**
    * Maps each lower-cased column key to its position. It stays null until the first schema row
    * arrives or a cursor is restored.
    */
   private HashMap columnIndexes = null;
   private ChunkTask currentCursor = null;
   /**
    * True only after rewriteQuery has rewritten a join.
    */
   private boolean aliased = false;
   /**
    * Maps each lower-cased alias to its original table and column.
    */
   private Hashtable<String, NameValuePair> aliasMap;
   private Hashtable<String, String> keyNames;
   private List<String> names;
   private Hashtable<String, String> keyColumns;
   private List<ColumnMetaImpl> columns;
   /**
    * Rows posted so far, seeded from rows@next when a cursor is restored.
    */
   private int rowsRead = 0;
   private ChunkMetadata trunkInfo = null;
   private ItemList chunkNodes = null;
}
