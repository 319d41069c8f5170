/*
 * Reads a query result that arrives as a series of chunks. The constructor reads the first chunk
 * from initialData. Later chunks come from the chunks array once a download marks them ready, and
 * each is copied into the shared buffer before it is parsed. In every chunk stream a header item
 * (type 1) describes the columns, and the first header seen builds the per-column decoders; data
 * items (type 3) become ChunkData. isLastChunk is the row cursor: it advances rowIndex inside
 * currentChunk, loads the next chunk when that one is used up, and returns false when none remain.
 * getValue then reads the cell at rowIndex.
 */
package SolnoFen;

import java.sql.Types;

class ChunkedResultReader extends BaseResultSet implements TypedRowSource, ResultSource
{
	private ColumnDef[] columns;
	private ChunkStream chunkStream;
	/**
	 * Row position in currentChunk; -1 means before the first row, so the next advanceRow lands on
	 * row 0.
	 */
	private int rowIndex = -1;
	/**
	 * One decoder per column, built from the first header only; a null entry means the raw cell
	 * value is used.
	 */
	private TemporalValueConverter[] columnDecoders;
	/**
	 * Column description taken from the first type-1 item; it is kept across chunks and passed to
	 * every data read.
	 */
	private ChunkHeader chunkHeader;
	private ChunkData currentChunk;

	public ChunkedResultReader(String queryIdHeader, String typePrefix, int fetchCount, byte[] initialData, ColumnDef[] columns, JsonPathReader parser, Connection2 props, boolean includeNullableFlag) throws Exception
	{
		super(typePrefix, parser, includeNullableFlag, queryIdHeader, fetchCount, props);
		this.columns = columns;
		this.chunkIndex = 0;
		this.fetchSize = fetchCount;
		// Reading initialData here makes currentChunk ready before the first isLastChunk call.
		this.currentChunk = initChunk(initialData);
	}

	@Override
	public boolean hasNextRow() throws Exception
	{
		// Always false; rows are advanced through isLastChunk.
		return false;
	}

	/**
	 * Returns true once a row is positioned. It tries the next row of the current chunk first,
	 * then waits for chunks[chunkIndex] and loads it, and recurses until it finds a row or runs
	 * out of chunks.
	 */
	@Override
	public boolean isLastChunk() throws Exception
	{
		if (currentChunk != null)
		{
			if (advanceRow())
			{
				return true;
			}
			else if (chunkIndex < chunks.length)
			{
				// A used-up chunk is released before the next one is loaded; the logged size is
				// bytes / 1024, e.g. 2048 bytes shows as 2 KB.
				currentChunk.release();
				if (context.getLogger() != null && context.getLogLevel() >= 2)
				{
					ChunkInfo chunk = chunks[chunkIndex];
					StringBuilder sb = new StringBuilder();
					double sizeKB = chunk.size / 1024.0D;

					sb.append("Read Chunk#").append(chunk.index).append(" RowCount ").append(chunk.rowCount).append(", Size ").append(kbFormat.format(sizeKB)).append("(KB).");

					context.getLogger().log(2, "[Connection: " + context.getSessionId() + "] ", sb.toString());
				}
			}
		}

		release();
		if (hasMoreChunks())
		{
			ChunkInfo chunk = chunks[chunkIndex];

			// Timeout is in seconds with a default of 60; a value of 0 turns off the deadline, so
			// the loop waits until the chunk is ready or fails.
			long timeout = context.getLongProperty("Timeout", 60);
			boolean wait = (timeout != 0);
			boolean isWaitLogged = false;
			long waitStartTime = System.currentTimeMillis();
			long timeoutTime = System.currentTimeMillis() + timeout * 1000;

			while (true)
			{
				synchronized (chunk)
				{
					// State 2 means the chunk is ready. Otherwise the loop rethrows any
					// reader-wide error, then waits up to 20 ms on the chunk's monitor and checks
					// again. isWaitLogged records that at least one wait happened.
					if (chunk.state == 2)
					{
						break;
					}

					if (error != null)
					{
						throw error;
					}

					ThreadUtils.waitFor(chunk, 20);
					isWaitLogged = true;
				}

				// The deadline is checked outside the chunk's monitor, so the wait can overrun by
				// up to one 20 ms pause.
				if (wait && System.currentTimeMillis() > timeoutTime)
				{
					if (context.getLogger() != null && context.getLogLevel() >= 2)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("Retrieve Chunk#").append(chunk.index).append(" Timeout.");

						context.getLogger().log(2, "[Connection: " + context.getSessionId() + "] ", sb.toString());
					}

					throw new CoreException("CoreException", "Retrieved Chunk#" + chunk.index + " Timeout.");
				}

				// A download error on this chunk is logged when a logger exists, whatever the log
				// level, and then rethrown.
				if (chunk.error != null)
				{
					if (context.getLogger() != null)
					{
						context.getLogger().log(2, "[Connection: " + context.getSessionId() + "] ", "Node [" + chunk.index + "] Failed to download.");
					}
					throw chunk.error;
				}
			}

			if (isWaitLogged)
			{
				if (context.getLogger() != null && context.getLogLevel() >= 2)
				{
					StringBuilder sb = new StringBuilder();
					double sizeKB = chunk.size / 1024.0D;

					sb.append("Waited for Chunk#").append(chunk.index).append(" elapsed ").append(System.currentTimeMillis() - waitStartTime).append("(ms). Size: ").append(kbFormat.format(sizeKB)).append("(KB).");
					context.getLogger().log(2, "[Connection: " + context.getSessionId() + "] ", sb.toString());
				}
			}

			//copy data to the shared buffer
			int size = 0;
			// Under lock, the chunk's bytes are copied into buffer, its ByteChunk goes back to the
			// pool, and all threads waiting on lock are woken.
			synchronized (lock)
			{
				ByteChunk buff = chunk.buffer;
				System.arraycopy(buff.getData(), 0, buffer, 0, buff.getCount());
				size = buff.getCount();
				pool.recycle(buff);

				ThreadUtils.wakeAll(lock);
			}

			chunkStream = new ChunkStream(buffer, 0, size);
			currentChunk = readChunk(chunkStream);
			// chunkIndex advances only after readChunk, so that row count goes to the chunk just
			// read. The reset makes advanceRow land on row 0; a chunk without rows moves on to the next.
			chunkIndex++;
			rowIndex = -1;
			return advanceRow() || isLastChunk();
		}
		else
		{
			if (executor != null)
			{
				// The executor is nulled after shutdown, so a later call or closeReader does not
				// shut it down again.
				executor.shutdown();
				executor = null;
			}

			releaseResources();
			return false;
		}
	}

	@Override
	public boolean isNullAt(int colIdx) throws Exception
	{
		return false;
	}

	@Override
	public void closeReader() throws Exception
	{
		releaseResources();
		chunkStream = null;
		columnDecoders = null;

		if (executor != null)
		{
			// The field is cleared before shutdown, so another reader of this.executor sees null
			// rather than a shutting-down executor.
			TaskExecutor executor = this.executor;
			this.executor = null;
			executor.shutdown();
		}

		//close buffer pool
		pool.close();
		buffer = null;
		chunks = null;
	}

	@Override
	public ColumnDef[] getColumns() throws Exception
	{
		return columns;
	}

	@Override
	public Object getObject(int colIdx) throws Exception
	{
		return getValue(colIdx, columns[colIdx].getType());
	}

	/**
	 * A missing column or a null cell yields null. With a decoder, VARCHAR, TIME, DATE, TIMESTAMP
	 * and DECIMAL come straight from the decoder; other types go through its string form, then
	 * convertValue. With no decoder the raw value goes to convertValue.
	 */
	@Override
	public Object getValue(int colIdx, int type) throws Exception
	{
		RowData column = currentChunk.getColumn(colIdx);
		if (column != null)
		{
			Object value = null;

			//check for null
			if (column.isNull(rowIndex))
			{
				return null;
			}

			//get data, invoke converter
			if (columnDecoders == null || columnDecoders[colIdx] == null)
			{
				value = column.getRaw(rowIndex);
			}
			else
			{
				if (type == Types.VARCHAR || type == Types.TIME || type == Types.DATE || type == Types.TIMESTAMP || type == Types.DECIMAL)
				{
					return columnDecoders[colIdx].getValue(rowIndex, type, column);
				}
				else
				{
					value = columnDecoders[colIdx].getString(rowIndex, column);
				}
			}

			//convert to database type
			if (value == null)
			{
				return null;
			}
			else
			{
				return convertValue(type, value);
			}
		}
		else
		{
			return null;
		}
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public int getRowCount() throws Exception
	{
		return -1;
	}

	@Override
	public void addListener(RowListener listener)
	{
	}

	@Override
	public void submit(AsyncTask task)
	{
	}

	@Override
	public void cancel(AsyncTask task)
	{
	}

	@Override
	public void finish(AsyncTask task)
	{
	}

	@Override
	public void runTask(AsyncTask task, NamedHandler action)
	{
	}

	@Override
	public void completeTask(AsyncTask task, NamedHandler action)
	{
	}

	@Override
	public boolean supportsType(int colIdx, int type)
	{
		// Type 12 is java.sql.Types.VARCHAR; only that type on a column the current chunk marks
		// nullable gives true.
		if (12 == type && currentChunk.getColumn(colIdx).isNullable())
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean matches(int colIdx, TypedRowSource.Mode mode) throws Exception
	{
		RowData column = currentChunk.getColumn(colIdx);
		return column.matches(rowIndex, mode);
	}

	/**
	 * Each resource is released and nulled, so calling this twice is harmless.
	 */
	private void releaseResources()
	{
		if (chunkStream != null)
		{
			chunkStream.close();
			chunkStream = null;
		}

		if (chunkHeader != null)
		{
			chunkHeader.release();
			chunkHeader = null;
		}

		if (currentChunk != null)
		{
			currentChunk.release();
			currentChunk = null;
		}
	}

	/**
	 * If the current chunk has no further row, items are read from chunkStream. A type-3 item
	 * replaces currentChunk, adds its rows to the entry at chunkIndex and resets rowIndex to -1.
	 * Any other item, or the end of the stream, stops the search and returns false. rowIndex moves
	 * only when a row exists.
	 */
	private boolean advanceRow() throws Exception
	{
		boolean hasDataInChunk = false;
		StreamItem streamItem = null;
		while (true)
		{
			if (currentChunk != null && currentChunk.records != null && rowIndex + 1 < currentChunk.rowCount())
			{
				//no need to read new chunk, more records are in current chunk
				hasDataInChunk = true;
				break;
			}
			else
			{
				//no data in current chunk, or the whole result set is read
				streamItem = chunkStream.next();
				if (streamItem == null)
				{
					break;
				}
			}

			ItemHeader header = streamItem.header();
			if (header.type() == 3)
			{
				currentChunk = chunkStream.readChunk(header, streamItem.offset(), streamItem.length(), chunkHeader);
				// The row count is added only while chunkIndex is inside chunks, e.g. not for the
				// initial data when chunks is empty.
				if (chunks.length > chunkIndex)
				{
					chunks[chunkIndex].rowCount += currentChunk.rowCount();
				}
				rowIndex = -1;
				continue;
			}
			else
			{
				break;
			}
		}

		//increment row index only when it is moved to next record or unread data exists in current chunk
		if (hasDataInChunk)
		{
			rowIndex++;
		}

		return hasDataInChunk;
	}

	private ChunkData initChunk(byte[] data) throws Exception
	{
		chunkStream = new ChunkStream(data);
		return readChunk(chunkStream);
	}

	/**
	 * Reads the first item as a header only if no header is known yet. The next item is then read
	 * as data whatever the first was. Returns null when the stream is empty or the second item is
	 * not type 3.
	 */
	private ChunkData readChunk(ChunkStream stream) throws Exception
	{
		ChunkData result = null;
		StreamItem item = stream.next();
		if (item != null)
		{
			ItemHeader header = item.header();
			//read header
			if (chunkHeader == null && header.type() == 1)
			{
				chunkHeader = chunkStream.readHeader(header);

				//create column object
				if (columnDecoders == null)
				{
					int count = chunkHeader.columnCount();
					columnDecoders = new TemporalValueConverter[count];
					for (int i = 0; i < count; i++)
					{
						// Columns with no decoder keep a null slot, so getValue reads their raw
						// value.
						TemporalValueConverter decoder = TemporalValueConverter.createConverter(chunkHeader.getColumn(i), context);
						if (decoder != null)
						{
							columnDecoders[i] = decoder;
						}
					}
				}
			}

			//read data
			StreamItem streamItem = stream.next();
			if (streamItem != null)
			{
				header = streamItem.header();
				if (header.type() == 3)
				{
					result = stream.readChunk(header, streamItem.offset(), streamItem.length(), chunkHeader);
					if (chunks.length > chunkIndex)
					{
						chunks[chunkIndex].rowCount += result.rowCount();
					}
				}
			}
		}

		return result;
	}
}
