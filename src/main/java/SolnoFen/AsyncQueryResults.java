/*
 * Runs a SQL query as an asynchronous REST request: it posts the query body and then, while the
 * response handler leaves a result path behind, sleeps and polls that path until it is cleared, or
 * until the optional timeout passes, which cancels the query and throws. The response handler
 * calls back into this object: applyStatus emits a metadata row for each column and records it,
 * bindValues emits converted data rows, applyResult collects chunk descriptors, applyProperties
 * copies properties into the chunk metadata and applyQueryText stores the next path to poll.
 * Data-row column indexes are built once, on first need, from the columns recorded so far, so
 * column definitions have to arrive before data rows. When chunks were collected, the chunk list
 * and its metadata are left in the connection's state store for later reading.
 */
package SolnoFen;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public class AsyncQueryResults extends SnowflakeRestClient implements ParameterHandler,RowSink,Operation {
   /**
    * Lower-cased column name to position in a data row, built lazily from columnDefs and never
    * rebuilt.
    */
   private HashMap columnIndexes = null;
   /**
    * Metadata field name to position in a metadata row, built on the first applyStatus call.
    */
   private HashMap metadataIndexes = null;
   private Vector<ColumnMetadata> columnDefs = new Vector();
   /**
    * Converters keyed by data-row position, derived once from convertersByName on the first
    * converted row.
    */
   private Hashtable<Integer, ColumnConverter> convertersByIndex = null;
   /**
    * Converters for date/time columns only, keyed by lower-cased column name and filled while
    * metadata rows are built.
    */
   private Hashtable<String, ColumnConverter> convertersByName = null;
   /**
    * Chunk descriptors collected by applyResult; if it stays empty, nothing is put in the state
    * store.
    */
   private ItemList chunkStore = new ItemList();
   private ChunkMetadata trunkStore = new ChunkMetadata();
   /**
    * Data rows emitted here plus the row counts of every collected chunk; it is only logged.
    */
   private int totalRows = 0;
   /**
    * Path set by applyQueryText; a non-empty value means the query has not finished and must be
    * polled.
    */
   private String resultPath;

   @Override
   public String getDescription() {
      return null;
   }

   @Override
   public void execute(CommandRequest request) throws CoreException {
      this.init(request);
      this.runAsyncQuery();
      if (this.pendingException != null) {
         throw this.pendingException;
      }
   }

   @Override
   public void addRow(JsonNode header) throws CoreException {
      if (this.columnIndexes == null) {
         this.columnIndexes = this.buildColumnIndexes();
      }

      JsonNode node = this.connectionConfig.getResultRow();
      node.setStrict(true);
      node.fromMap(this.columnIndexes);
      node.fromList(header.toList());
      this.connectionConfig.commitResult();
   }

   /**
    * Converts date/time values in place before the row is written, so the caller's vector is
    * modified.
    */
   private void sendRowBatch(Vector row) throws CoreException {
      if (this.columnIndexes == null) {
         this.columnIndexes = this.buildColumnIndexes();
      }

      this.convertRow(row);
      JsonNode node = this.connectionConfig.getResultRow();
      node.setStrict(true);
      node.fromMap(this.columnIndexes);
      node.fromList(row);
      this.connectionConfig.commitResult();
      ++this.totalRows;
   }

   /**
    * Writes one metadata row, laid out by metadataIndexes, for each column the handler reports.
    */
   private void sendColumnDef(ColumnMetadata column) throws CoreException {
      JsonNode node = this.connectionConfig.getResultRow();
      node.setStrict(true);
      node.fromMap(this.metadataIndexes);
      node.fromList(this.buildRow(column));
      this.connectionConfig.commitResult();
   }

   private void runAsyncQuery() throws CoreException {
      StringBuilder requestUrl = new StringBuilder();
      String baseUrl = this.settings.getString("url");
      // The url setting must be non-empty; a trailing slash is added so the query path joins
      // cleanly.
      if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
         baseUrl = baseUrl + "/";
      }

      // This id is kept so a timed-out query can be cancelled by the same id it was started with.
      String requestId = UUID.randomUUID().toString();
      requestUrl.append(baseUrl).append("queries/v1/query-request").append("?");
      requestUrl.append("requestId=").append(requestId);
      JsonResponseHandler handler = new JsonResponseHandler(this.connectionConfig, this);
      // Poll delay in milliseconds, 3000 when the setting gives no number.
      int pollInterval = StringUtils.parseInt(this.settings.getString("asyncqueryinterval"), 3000);

      try {
         long startTime = System.currentTimeMillis();
         long deadline = 0L;
         // The setting is in seconds, and 0 or no number means no deadline; for example 30 gives
         // 30000 ms and a deadline of start plus 30000.
         int timeout = StringUtils.parseInt(this.settings.getString("asyncquerytimeout"), 0) * 1000;
         if (timeout > 0) {
            deadline = startTime + (long)timeout;
         }

         String body = this.toJsonObject(this.buildQueryBody(this.settings));
         // The handler parses the response and calls back into this object, possibly setting
         // resultPath.
         this.postRequest(requestUrl.toString(), body, this.settings.getString("_persist_sessiontoken"), handler);
         handler.finish();
         // a non-empty result path means the query is still running and has to be polled
         if (!StringUtils.isEmpty(this.resultPath)) {
            boolean timedOut = false;
            while (true) {
               boolean pending = false;
               // The sleep comes before every poll, including the first, so even a quick query
               // waits one interval.
               Thread.sleep((long)pollInterval);
               // The deadline is checked after sleeping; once passed, no further poll is made.
               if (deadline > 0L && System.currentTimeMillis() > deadline) {
                  timedOut = true;
               } else {
                  StringBuilder pollUrl = new StringBuilder();
                  pollUrl.append(this.settings.getString("url"));
                  // The trailing slash is removed here, since the result path is appended straight
                  // after the base URL.
                  if (pollUrl.charAt(pollUrl.length() - 1) == '/') {
                     pollUrl.deleteCharAt(pollUrl.length() - 1);
                  }

                  handler = new JsonResponseHandler(this.connectionConfig, this);
                  // Each poll gets a fresh request id; only the original id is used for
                  // cancelling.
                  pollUrl.append(this.resultPath).append("?").append("requestId=").append(UUID.randomUUID().toString());
                  // Cleared before the request so that only a new applyQueryText call during this
                  // poll keeps the loop going.
                  this.resultPath = null;
                  this.getRequest(pollUrl.toString(), this.settings.getString("_persist_sessiontoken"), handler);
                  handler.finish();
                  if (!StringUtils.isEmpty(this.resultPath)) {
                     pending = true;
                  }

                  if (pending) {
                     continue;
                  }
               }

               // Reached when the poll left no result path or the deadline passed; only the latter
               // cancels and fails.
               if (timedOut) {
                  this.cancelQuery(requestId, this.settings.getString("sqltext"));
                  throw new CoreException("CoreException", StringUtils.format("The asynchronous query '{0}' has expired. You can increase the timeout by setting the AsyncQueryTimeout connection property to a higher value.", new String[]{this.settings.getString("sqltext")}));
               }

               break;
            }
         }

         if (!this.chunkStore.isEmpty()) {
            if (this.columnIndexes == null) {
               this.columnIndexes = this.buildColumnIndexes();
            }

            // The chunk metadata gets the same column positions and date/time converters used for
            // inline rows.
            this.trunkStore.setColumnIndexes(this.columnIndexes);
            this.trunkStore.setConverters(this.buildConverterIndexes(), this.convertersByName);
            StateStore stateStore = (StateStore)this.connectionConfig.getAttribute("statestore");
            // Existing entries are left alone, so the first query to store chunk data on this
            // connection keeps it.
            if (stateStore.get("trunkinfo") == null) {
               stateStore.put("trunkinfo", this.trunkStore);
            }

            if (stateStore.get("chunknodes") == null) {
               stateStore.put("chunknodes", this.chunkStore);
               Connection2 connection = (Connection2)this.connectionConfig.getAttribute("connection");
               Log log = connection != null ? connection.getLog() : null;
               if (log != null) {
                  log.log(2, "", "[Connection: {0}] {1} total rows reported in chunk data.", new String[]{connection.getConnectionId(), "" + this.totalRows});
               }
            }
         }

      } catch (RetryableException e) {
         throw e;
      } catch (Exception e) {
         if (e instanceof CoreException) {
            throw (CoreException)e;
         } else {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
         }
      }
   }

   /**
    * Each name is put with the map's current size, giving positions 0 to 10 in insertion order;
    * for example columnname maps to 3 and internaltype to 10.
    */
   private HashMap buildBaseColumnIndexes() throws CoreException {
      HashMap indexes = new HashMap();
      indexes.put("BaseCatalogName".toLowerCase(), indexes.size());
      indexes.put("BaseSchemaName".toLowerCase(), indexes.size());
      indexes.put("TableName".toLowerCase(), indexes.size());
      indexes.put("ColumnName".toLowerCase(), indexes.size());
      indexes.put("DataTypeName".toLowerCase(), indexes.size());
      indexes.put("NumericScale".toLowerCase(), indexes.size());
      indexes.put("ColumnSize".toLowerCase(), indexes.size());
      indexes.put("@isschema".toLowerCase(), indexes.size());
      indexes.put("IsKey".toLowerCase(), indexes.size());
      indexes.put("NumericPrecision".toLowerCase(), indexes.size());
      indexes.put("internaltype".toLowerCase(), indexes.size());
      return indexes;
   }

   /**
    * Positions follow the order columns were recorded; names differing only in case keep the later
    * position.
    */
   private HashMap buildColumnIndexes() throws CoreException {
      HashMap indexes = new HashMap();

      for(int i = 0; i < this.columnDefs.size(); ++i) {
         indexes.put(this.columnDefs.get(i).name.toLowerCase(), i);
      }

      return indexes;
   }

   /**
    * Fields not set here or by setColumnMetadata stay null. For a column with no precision and
    * length 255 the size passed on is "255".
    */
   private Vector buildRow(ColumnMetadata column) throws CoreException {
      Vector row = new Vector();
      // The size of a number is its precision, of text and binary its length.
      String size = column.precision != null ? column.precision : String.valueOf(column.length);
      row.setSize(this.metadataIndexes.size());
      row.set((Integer)this.metadataIndexes.get("BaseCatalogName".toLowerCase()), column.database);
      row.set((Integer)this.metadataIndexes.get("BaseSchemaName".toLowerCase()), column.schema);
      row.set((Integer)this.metadataIndexes.get("TableName".toLowerCase()), column.table);
      row.set((Integer)this.metadataIndexes.get("ColumnName".toLowerCase()), column.name);
      row.set((Integer)this.metadataIndexes.get("@isschema".toLowerCase()), "True");
      this.setColumnMetadata(column.type, size, column.scale, row, this.metadataIndexes);
      row.set((Integer)this.metadataIndexes.get("internaltype".toLowerCase()), column.type);
      if (this.isDateTimeType(column.type)) {
         if (this.convertersByName == null) {
            this.convertersByName = new Hashtable();
         }

         ColumnConverter converter = new ColumnConverter(column.type, size, column.scale);
         converter.formatter = TypeMapper.forType(column.type);
         this.convertersByName.put(column.name.toLowerCase(), converter);
      }

      return row;
   }

   /**
    * With no date/time converters the row is left as it is; positions beyond the row's size are
    * skipped and values are read as strings.
    */
   private void convertRow(Vector row) throws CoreException {
      if (this.convertersByIndex == null) {
         if (this.convertersByName == null) {
            return;
         }

         this.convertersByIndex = this.buildConverterIndexes();
      }

      Enumeration keys = this.convertersByIndex.keys();

      while(keys.hasMoreElements()) {
         int index = (Integer)keys.nextElement();
         ColumnConverter converter = this.convertersByIndex.get(index);
         if (index < row.size()) {
            row.set(index, converter.formatter.convert((String)row.get(index), converter));
         }
      }

   }

   /**
    * Only converters with a formatter whose name matches a data column are kept; for example a
    * converter for "created" with column indexes {id=0, created=1} gives {1=converter}. Returns
    * null when no converters were registered.
    */
   private Hashtable<Integer, ColumnConverter> buildConverterIndexes() {
      Hashtable indexes = null;
      if (this.convertersByName != null && this.convertersByName.size() > 0) {
         indexes = new Hashtable();
         Enumeration names = this.convertersByName.keys();

         while(names.hasMoreElements()) {
            String name = (String)names.nextElement();
            ColumnConverter converter = this.convertersByName.get(name);
            if (converter.formatter != null && this.columnIndexes.containsKey(name)) {
               indexes.put((Integer)this.columnIndexes.get(name), converter);
            }
         }
      }

      return indexes;
   }

   @Override
   public void applyStatus(ColumnMetadata column) throws CoreException {
      if (this.metadataIndexes == null) {
         this.metadataIndexes = this.buildBaseColumnIndexes();
      }

      this.sendColumnDef(column);
      this.columnDefs.add(column);
   }

   @Override
   public void bindValues(Vector row) throws CoreException {
      this.sendRowBatch(row);
   }

   @Override
   public void applyResult(ColumnInfo chunk) throws CoreException {
      // The chunk's row count (its precision) is added to the reported total, though its rows are not read here.
      this.chunkStore.add(chunk);
      this.totalRows += chunk.precision;
   }

   @Override
   public void applyProperties(Hashtable<String, String> properties) throws CoreException {
      Enumeration keys = properties.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         this.trunkStore.setProperty(key, properties.get(key));
      }

   }

   @Override
   public void applyQueryText(String path) throws CoreException {
      this.resultPath = path;
   }
}
