/*
 * Serves query result rows. The first batch is read by JSON path from "$.data.rowset", and later
 * batches come from chunk buffers filled by other threads. isLastChunk moves to the next row and,
 * when the batch is used up, waits for the next chunk to reach state 2, copies its bytes into the
 * shared buffer and parses them into value vectors. Once the first reader is released, jsonParser
 * is null and getValue reads from those vectors. getRowCount derives the affected-row count from
 * "$.data.statementTypeId".
 */
package SolnoFen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class JsonChunkResultSet extends BaseResultSet implements ResultSource {
	
	/**
	 * rowIndex counts rows already advanced in the current batch, so the current row is rowIndex -
	 * 1.
	 */
	private int rowIndex, rowCount;
	
	private JsonPathReader jsonParser;

	private ColumnDef columns[];
	
	private InternalTypeConverter columnConverters[];
	
	/**
	 * Holds the parsed values of the current chunk, one Vector per row.
	 */
	private List<Vector> currentRowValues;
	
	private ValueFormatter formatter;

	/**
	 * Keeps the result of getRowCount, taken just before the first reader is released.
	 */
	private int chunkRowCount;

	/**
	 * JsonChunkResultSet constructor
	 * 
	 * @param queryId
	 * @param jsonParser
	 * @param columns
	 * @param caseSensitiveColumnName
	 * @param serverAddress
	 * @param openTimeout
	 * @param context
	 * @throws Exception
	 */
	public JsonChunkResultSet(String queryId, JsonPathReader jsonParser, ColumnDef columns[], boolean caseSensitiveColumnName, 
				String serverAddress, int openTimeout, Connection2 context) throws Exception {
		super(queryId, jsonParser, caseSensitiveColumnName, serverAddress, openTimeout, context);
		this.jsonParser = jsonParser;
		this.columns = columns;
		rowCount = 0;
		rowIndex = 0;
		formatter = context.getFormatter();
		// Without a rowset the first batch has zero rows.
		if (this.jsonParser.exists("$.data.rowset")) {
			this.jsonParser.select("$.data.rowset");
			rowCount = this.jsonParser.size();
		} else {
			rowCount = 0;
		}
		// The value list is allocated only when the inherited chunks array has entries.
		if (chunks != null && chunks.length > 0) {
			currentRowValues = new ArrayList<Vector>();
		}
		columnConverters = buildColumnConverters();
	}
	
	@Override
	public boolean hasNextRow() throws Exception {
		// Always returns false; rows are advanced through isLastChunk.
		return false;
	}

	/**
	 * Retrieves the next result batch or result row
	 * 
	 * @return true if a row is available
	 * @throws Exception
	 */
	@Override
	public boolean isLastChunk() throws Exception {
		// retrieve next row
		if (advanceRow()) {
			// Returns true while rows remain in the current batch.
			return true;
		}
		// retrieve next chunk
		// log chunk information
		if (chunkIndex < chunks.length) {
			ChunkInfo chunk = chunks[chunkIndex];
			if (context.getLogger() != null && context.getLogLevel() >= 2) {
				StringBuilder buf = new StringBuilder();
				double size = (double) chunk.size / 1024.0;
				buf.append("Read Chunk#").append(chunk.index).append(" RowCount ").append(chunk.rowCount)
					.append(", Size ").append(kbFormat.format(size)).append("(KB).");
				context.getLogger().log(2, "[Connection: " 
						+ context.getId() + "] ", buf.toString());
			}
		}
		// Logging above refers to the chunk at chunkIndex before release() runs.
		release();
		// if there are more chunks...
		if (hasMoreChunks()) {
			ChunkInfo nextChunk = chunks[chunkIndex];
			// Timeout is in seconds, with a default of 60; a value of 0 disables the deadline.
			long timeOut = context.getOption("Timeout", 60);
			boolean useTimeOut = (timeOut != 0);
			long waitStart = System.currentTimeMillis();
			boolean notified = false;
			// Despite its name, this is the deadline: with the default of 60, it is now + 60000
			// ms.
			long startTime = System.currentTimeMillis() + timeOut * 1000L;
			while (true) {
				synchronized (nextChunk) {
					// The wait ends when the chunk reaches state 2. A stored error is thrown
					// instead of waiting.
					if (nextChunk.state == 2) {
						break;
					} else if (error != null) {
						throw error;
					} else {
						// Waits up to 20 ms per round, then checks the deadline outside the
						// chunk's monitor.
						ThreadUtils.waitFor(nextChunk, 20);
						// Marks that at least one wait happened, so the wait-time log below is
						// written only then.
						notified = true;
					}
				}
				if (useTimeOut) {
					if (System.currentTimeMillis() > startTime) {
						// logging
						if (context.getLogger() != null && context.getLogLevel() >= 2) {
							StringBuilder buf = new StringBuilder();
							buf.append("Retrieve Chunk#").append(nextChunk.index)
								.append(" Timeout.");
							context.getLogger().log(2, 
									"[Connection: " + context.getId() + "] ", buf.toString());
						}
						// throw timeout
						throw new CoreException("CoreException", "Retrieved Chunk#"
								+ nextChunk.index + " Timeout.");
					}
				}
			}
			// log wait time
			if (notified && context.getLogger() != null && context.getLogLevel() >= 2) {
				StringBuilder buf = new StringBuilder();
				double size = (double) nextChunk.size / 1024.0;
				buf.append("Waited for Chunk#").append(nextChunk.index)
					.append(" elapsed ").append((System.currentTimeMillis() - waitStart))
					.append("(ms). Size: ").append(kbFormat.format(size)).append("(KB).");
				context.getLogger().log(
						2, "[Connection: " + context.getId() 
							+ "] ", buf.toString());
			}
			// chunk is ready
			int length;
			// Copying under lock lets the chunk buffer go back to the pool and wakes any thread
			// waiting on lock.
			synchronized (lock) {
				ByteChunk listBuf = nextChunk.buffer;
				length = listBuf.getCount();
				System.arraycopy(listBuf.getData(), 0, buffer, 0, length);
				// release chunk buffer
				pool.recycle(listBuf);
				// wake waiting threads
				ThreadUtils.wakeAll(lock);
			}
			// parse new chunk
			if (jsonParser != null) {
				// Saved first, because once jsonParser is null getRowCount returns chunkRowCount.
				chunkRowCount = getRowCount();
				// clear previous chunk data
				jsonParser.release();
				jsonParser = null;
			}
			RowLoader loader = new RowLoader();
			// Only the bytes of this chunk are parsed: the shared buffer may still hold the end of
			// a bigger earlier chunk.
			char jsonChars[] = new String(buffer, 0, length, java.nio.charset.StandardCharsets.UTF_8).toCharArray();
			JsonChunkParser parser = new JsonChunkParser(loader);
			parser.feed(jsonChars, 0, jsonChars.length);
			// get row values
			currentRowValues = loader.getRows();
			rowCount = currentRowValues.size();
			// Moves to the next chunk and resets the row position, so advanceRow yields the
			// chunk's first row. A chunk with no rows makes this return false.
			chunkIndex++;
			rowIndex = 0;
			return advanceRow();
		} else {
			// release executor
			if (executor != null) {
				// The executor is shut down once no chunks remain.
				executor.shutdown();
				executor = null;
			}
		}
		return false;
	}

	@Override
	public boolean isNullAt(int index) throws Exception {
		// Always returns false; null values come back from getValue as null instead.
		return false;
	}

	@Override
	public void closeReader() throws Exception {
		if (executor != null) {
			TaskExecutor exec = executor;
			executor = null;
			exec.shutdown();
		}
		if (jsonParser != null) {
			jsonParser.release();		
		}
	}

	@Override
	public ColumnDef[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public Object getObject(int index) throws Exception {
		return getValue(index, columns[index].getType());
	}

	@Override
	public Object getValue(int index, int type) throws Exception {
		String value = null;
		if (jsonParser != null) {
			// Example: with rowIndex 3 and index 1, the path is "$.data.rowset[2][1]".
			String path = StringUtils.format("$.data.rowset[{0}][{1}]",
							new String[] { StringUtils.valueOf(rowIndex - 1),
									StringUtils.valueOf(index) });
			if (!jsonParser.exists(path)) {
				return null;
			}
			jsonParser.select(path);
			value = jsonParser.text();
			// The literal text "null" is returned as a Java null.
			if (StringUtils.areEqual(value , "null")) {
				return null;
			}
		} else {
			// Chunk values are read from the parsed vectors and must be Strings.
			value = (String) currentRowValues.get(rowIndex - 1).get(index);
		}
		if (columnConverters != null && columnConverters[index] != null) {
			// try extended type
			if (type == Types.TIME || type == Types.DATE || type == Types.TIMESTAMP || type == Types.DECIMAL) {
				return columnConverters[index].convert(value);
			// try internal representation
			} else if (type == Types.VARCHAR) {
				int realType = columns[index].getType();
				if (realType == Types.TIMESTAMP || realType == Types.DATE
						|| realType == Types.TIME) {
					return formatter
							.format(columnConverters[index].convert(value));
				}
			}
		}
		return convertValue(type, value);
	}

	/**
	 * getColumnCount
	 * 
	 * @return the number of columns
	 */
	@Override
	public int getColumnCount() {
		return columns.length;
	}

	/**
	 * getRowCount
	 * 
	 * @return the affected row count, 0 or -1 when unknown
	 * @throws Exception
	 */
	@Override
	public int getRowCount() throws Exception {
		if (jsonParser == null) {
			return chunkRowCount;
		}
		// A missing statement type, or a type of 0, gives a count of 0.
		if (!jsonParser.exists("$.data.statementTypeId")) {
			return 0;
		}
		jsonParser.select("$.data.statementTypeId");
		int statementType = StringUtils.parseInt(jsonParser.text(), 0);
		if (statementType == 0) {
			return 0;
		}
		// Type ids 0x3100 to 0x3500 sum the rowset cells, ids 0x6000 to 0x6FFF count batch rows,
		// and any other id gives -1.
		if (statementType == 0x3100 || statementType == 0x3200
				|| statementType == 0x3300 || statementType == 0x3400
				|| statementType == 0x3500) {
			return countUpdateRows(jsonParser);
		} else if (statementType >= 0x6000 && statementType < 0x7000) {
			return countBatchRows(jsonParser);
		}
		return -1;
	}
	
	/**
	 * Listener and task callbacks have no effect in this class.
	 */
	@Override
	public void addListener(RowListener listener) {
		
	}
	
	@Override
	public void submit(AsyncTask call) {
		
	}
	
	@Override
	public void cancel(AsyncTask call) {
		
	}

	@Override
	public void finish(AsyncTask call) {
		
	}
	
	@Override
	public void runTask(AsyncTask call, NamedHandler service) {
		
	}
	
	@Override
	public void completeTask(AsyncTask call, NamedHandler service) {
		
	}
	
	public Object getObjectByName(String col, int type) throws Exception {
		int index = -1;
		// Uses the first column whose name matches; returns null when none does.
		for(int i=0;i<columns.length;i++) {
			if(StringUtils.areEqual(col,columns[i].getName())) {
				index = i;
				break;
			}
		}
		if(index == -1) {
			return null;
		} else {
			return getValue(index, type);
		}
	}
	
	/**
	 * Advance the row index
	 * 
	 * @return true if there are more rows
	 */
	private boolean advanceRow() {
		// Example: with rowCount 2, successive calls return true, true, false.
		if (rowIndex < rowCount) {
			rowIndex++;
			return true;
		}
		return false;
	}

	private InternalTypeConverter[] buildColumnConverters()
			throws Exception {
		// build type converters
		if (columns == null || columns.length == 0) {
			return null;
		}
		InternalTypeConverter converters[] = new InternalTypeConverter[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Entries stay null where forType gives no converter for the "sf_internaltype"
			// attribute; getValue then falls back to convertValue.
			InternalTypeConverter converter = InternalTypeConverter.forType(columns[i].getAttribute("sf_internaltype"));
			if (converter != null) {
				converters[i] = converter;
			}
		}
		return converters;
	}

	private int countUpdateRows(JsonPathReader reader) throws Exception {

		long realRowCount = 0;

		if (reader.exists("$.data.rowset")) {
			reader.select("$.data.rowset");
			int rowset = reader.size();
			String rowsetPath = "$.data.rowset[{0}]";
			for (int i = 0; i < rowset; i++) {

				reader.select(StringUtils.format(rowsetPath, new String[] { StringUtils.valueOf(i) }));

				int columnCount = reader.size();

				for (int k = 0; k < columnCount; k++) {

					reader.select(
							StringUtils.format("$.data.rowset[{0}][{1}]",
									new String[] { StringUtils.valueOf(i), StringUtils.valueOf(k) }));

					// Every cell is parsed as a long, with unparsable text counting as 0. For
					// example, a rowset [[3],[4,1]] gives 8.
					realRowCount += StringUtils.parseLong(reader.text(), 0L);
				}
			}
		}

		// truncate rowcount
		if (realRowCount > 0x7FFFFFFF) {

			// track warning if log is provided
			if (context.getLogger() != null) {
				context.getLogger().log(
							2, 
							"[Connection: " + context.getId() + "] ", 
							StringUtils.format("The affected rows '{0}' exceed the limitation.", 
									new String[] { realRowCount + "" }));
			}

			// return max int32
			return 0x7FFFFFFF;
		}

		return (int) realRowCount;
	}

	private int countBatchRows(JsonPathReader reader) throws Exception {

		long realRowCount = 0;

		if (reader.exists("$.data.rowset")) {
			reader.select("$.data.rowset");
			int rowset = reader.size();
			String rowsetPath = "$.data.rowset[{0}]";
			for (int i = 0; i < rowset; i++) {
				reader.select(StringUtils.format(rowsetPath,
						new String[] { StringUtils.valueOf(i) }));
				if (StringUtils.contains(
						reader.getString(0), "successfully", true)) {
					realRowCount++;
				}
			}
		}

		// truncate rowcount
		if (realRowCount > 0x7FFFFFFF) {

			// track warning if log is provided
			if (context.getLogger() != null) {
				context.getLogger().log(
						2, "[Connection: " + context.getId() 
							+ "] ",
						StringUtils.format(
								"The affected rows '{0}' exceed the limitation.",
								new String[] { realRowCount + "" }));
			}

			// return max int32
			return 0x7FFFFFFF;
		}

		return (int) realRowCount;
	}
}
