/*
 * Sends a batch of parameterized rows for one statement to Snowflake, either as array bind
 * parameters or as delimited text uploaded through a stage. The constructor renders the statement
 * to parameterized SQL, resolves a type and format for each bind name, and decides whether a MERGE
 * through a temporary table is needed. addBatch buffers rows column by column until their value
 * count reaches a threshold. At that point it flushes them to a StageChunkWriter and streams later
 * rows straight into it. execute then takes one of four paths, depending on whether anything was
 * staged and whether merge mode is on, and lastError carries failures.
 */
package SolnoFen;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

class BindBatchUploader {

	/**
	 * the source data.
	 */
	private Statement source;

	/**
	 * the upload SQL statement.
	 */
	private String sql;

	/**
	 * the part counts.
	 */
	private int[] partCounts;

	/**
	 * the target statement.
	 */
	private BaseExpression targetTable;

	/**
	 * the characters of delimiters.
	 */
	private byte[] rowDelimiter, endDelimiter;

	/**
	 * the stage object.
	 */
	private StageInfo stageConfig;

	/**
	 * upload data to the stage.
	 */
	private StageChunkWriter uploader;

	/**
	 * the batch executor.
	 */
	private BatchExecutor holder;

	/**
	 * the connection.
	 */
	private Connection2 properties;
	
	/**
	 * the dialect.
	 */
	private BaseDialect context;

	/**
	 * the column names.
	 */
	private String[] columnNames;
	/**
	 * Maps each bind name to its position in a row, built once from the first row that reaches
	 * bufferBatch or writeDirect, and later rows are read at the same positions. It stays null
	 * when that row's value count differs from the bind count, and then every row is searched by
	 * name instead.
	 */
	private Hashtable<String, Integer> columnIndexMap;

	/**
	 * Per bind position, bindTypes holds the Snowflake binding type, and bindFormats holds the
	 * stage format that timestampTypeFor gives for date, time, timestamp and binary types. A null
	 * type leaves that position out of buildBindList.
	 */
	private String[] bindTypes, bindFormats;
	/**
	 * Column-wise row buffer: bindValues[i].get(r) is bind i of row r, holding a cloned value, or
	 * null when the row lacked that column.
	 */
	private ArrayList[] bindValues;

	private ParameterResolver binder;

	private boolean mergeMode; // merge mode for update and other operation.
	private TimestampBindCollector  timestampBinds;
	private BindCollector  otherBinds;
	/**
	 * bufferedSize sums values.size() over buffered rows, not rows, and is never reset;
	 * pendingRowCount counts rows that exist only in bindValues so far.
	 */
	private int  batchThreshold, bufferedSize, pendingRowCount;
	/**
	 * Set by execute when the in-memory path throws, and by uploadParts from the transfer
	 * executor.
	 */
	private Exception lastError;
	
	@SuppressWarnings("unused")
	private Object lock = new Object();

	/**
	 * the limitation of PART.
	 */
	private static final int AWS_PART_LIMIT_DEFAULT = 104792064;

	/**
	 * the limitation of PART.
	 */
	private static final int PART_LIMIT_DEFAULT = 104792064;

	// PUT command template for staging files.
	private static final String PUT_STATEMENT_TEMPLATE = "PUT 'file://{0}*' '{1}' overwrite=true auto_compress=false source_compression=gzip";

	/**
	 * Constructor of this class.
	 */
	public BindBatchUploader(int size, Statement source, BatchExecutor holder, Connection2 properties) throws Exception {
		this.source = source;
		this.holder = holder;
		// A stage already on the holder is reused; otherwise one is resolved and stored back on
		// the holder, which is what this check reads first.
		this.stageConfig = holder.getStage();
		if (this.stageConfig == null) {
			this.stageConfig = StageCommand.resolveStage(properties);
			holder.setStage(this.stageConfig);
		}

		this.properties = properties;
		this.targetTable = source.getStatement();
		// The default threshold is 1024*64 - 256 = 65280 buffered values.
		batchThreshold = this.properties.getInt("_persist_client_binding_threshold", 1024*64 - 256);

		// column names.
		this.context = new SnowflakeDialect();
		Dialect dialect = Dialect.forDialect(context);
		dialect.setOptions(SqlOptions.PARAMETERS);
		// The bind names of the rendered SQL fix the order and length of every per-column array
		// below.
		this.sql = dialect.toSql(targetTable);
		this.columnNames = dialect.getBindNames();
		this.bindTypes = new String[this.columnNames.length];
		this.bindValues = new ArrayList[this.columnNames.length];
		this.bindFormats = new String[this.columnNames.length];
		
		binder = new ParameterResolver(properties, targetTable);
		timestampBinds = new TimestampBindCollector(context);
		otherBinds = new BindCollector(context);
		binder.addCollector(timestampBinds);
		binder.addCollector(otherBinds);
		// resolve must run before resolveBindTypes, which looks up unmatched bind names in the
		// parameters of both collectors.
		binder.resolve();

		// resolve the types.
		resolveBindTypes();
		
		// UPDATE and DELETE have no array-bind form here, so construction fails unless their merge
		// property is set. INSERT merges only when mergeinsert is set, and any other type never
		// merges.
		StatementType type = source.getStatementType();
		if (type == StatementType.UPDATE) {
			if (properties.getBoolean("mergeupdate", false)) {
				mergeMode = true;
			} else {
				throw new CoreException("CoreException", "Bulk updates using parameter bindings are not supported by Snowflake. Set the MergeUpdate property as True to use a MERGE query to support this update operation");
			}
		} else if (type == StatementType.DELETE) {
			if (properties.getBoolean("mergedelete", false)) {
				mergeMode = true;
			} else {
				throw new CoreException("CoreException", "Bulk deletes using parameter bindings are not supported by Snowflake. Set the MergeDelete property as True to use a MERGE query to support this update operation");
			}
		} else {
			if (properties.getBoolean("mergeinsert", false) && type == StatementType.INSERT) {
				mergeMode = true;
			}
		}

		partCounts = new int[2];
		// partCounts[0] holds the size passed in; partCounts[1] stays 0 until setRowCount.
		partCounts[0] = size;
	}

	/**
	 * Set the row count.
	 * 
	 * @param size the specified size.
	 */
	public void setRowCount(int size) {
		partCounts[1] = size;
	}

	/**
	 * Retrieve the part counts.
	 * 
	 * @return the counts.
	 */
	public int[] getPartCounts() {
		return partCounts;
	}

	/**
	 * Retrieve the source.
	 * 
	 * @return the source object.
	 */
	public Statement getSource() {
		return source;
	}

	/**
	 * Add a row of values.
	 *
	 * @param values the specified values.
	 */
	public void addBatch(ColumnValueList values) throws Exception {
		// Worked example with the default threshold and 10 values per row: rows 1 to 6528 are
		// buffered, bringing bufferedSize to 65280. Row 6529 is buffered too, and all 6529 rows
		// are flushed. From row 6530 on, pendingRowCount is 0, so each row goes to writeDirect.
		if (bufferedSize < batchThreshold) {
			pendingRowCount++;
			bufferBatch(values);
			bufferedSize += values.size();
		} else if (pendingRowCount > 0) {
			pendingRowCount++;
			bufferBatch(values);
			flushPending();
		} else {
			// writeDirect writes into the uploader that flushPending created.
			writeDirect(values);
		}
	}

	/**
	 * Execute the batch.
	 */
	public int execute() throws Exception {
		// A null uploader means the threshold was never crossed, so every row is still in
		// bindValues and is sent as array binds. Failures on this path are stored in lastError and
		// reported as 0 rows, while the staged path lets exceptions propagate.
		if (uploader == null) {
			try {
				if (mergeMode) {
					return executeTempMerge();
				} else {
					return executeCopy();
				}
			} catch (Exception e) {
				lastError = e;
				return 0;
			}
		} else {
			if (mergeMode) {
				return executeTempMergeChunked();
			} else {
				// Without merge, the staged chunks are loaded with the statement's own rendered
				// SQL.
				return uploadParts(sql);
			}
		}
	}

	public Exception getLastError() {
		return lastError;
	}

	private Hashtable<String, Integer> buildColumnIndex(ColumnValueList values) {
		// The index is built only when the row carries exactly one value per bind name; each
		// position is wherever findValue locates that name.
		if (columnNames != null && columnNames.length == values.size()) {
			Hashtable<String, Integer> tab = new Hashtable<String, Integer>();
			for (int m = 0; m < columnNames.length; m++) {
				int index = values.indexOf(RequestHeaderConfigurer.findValue(values, columnNames[m]));
				tab.put(columnNames[m], index);
			}
			return tab;
		}
		return null;
	}

	private void writeDirect(ColumnValueList values) throws Exception {
		if (rowDelimiter == null || endDelimiter == null) {
			// Delimiters are converted once and reused for all later rows.
			rowDelimiter = toUtf8Bytes(stageConfig.format.fieldDelimiter);
			endDelimiter = toUtf8Bytes(stageConfig.format.recordDelimiter);
		}

		if (columnIndexMap == null) {
			columnIndexMap = buildColumnIndex(values);
		}

		// Fields are written in bind-name order with the field delimiter between them and the
		// record delimiter after the last one, the only write passed true.
		for (int i = 0; i < columnNames.length; i++) {
			ColumnValue v = null;
			if (columnIndexMap != null) {
				v = values.get(columnIndexMap.get(columnNames[i]).intValue());
			} else {
				v = RequestHeaderConfigurer.findValue(values, columnNames[i]);
			}
			// Three cases: a missing column writes an empty field; a present column with a null
			// value writes the stage format's nullValue unquoted; any other value is formatted for
			// its bind type and quoted as needed.
			if (v != null) {
				if (v.getValue() != null) {
					String r = SqlUtil.formatBindValue(bindTypes[i], bindFormats[i], v, stageConfig.format);
					uploader.write(StringUtils.getBytes(quoteCsvField(r)), false);
				} else {
					String v2 = stageConfig.format.nullValue;
					uploader.write(StringUtils.getBytes(v2), false);
				}
			} else {
				uploader.write(StringUtils.getBytes(quoteCsvField((String)null)), false);
			}
			if ((i + 1) < columnNames.length) {
				uploader.write(rowDelimiter, false);
			}
		}
		uploader.write(endDelimiter, true);
	}

	private void flushPending() throws Exception {
		if (uploader == null) {
			// The part size comes from partLimitFor, applied to the stage's cloud type.
			uploader = new StageChunkWriter(partLimitFor(stageConfig.cloudType), properties);
		}
		if (rowDelimiter == null || endDelimiter == null) {
			rowDelimiter = toUtf8Bytes(stageConfig.format.fieldDelimiter);
			endDelimiter = toUtf8Bytes(stageConfig.format.recordDelimiter);
		}

		// Reads rows 0 to pendingRowCount-1 of bindValues. This matches the buffer because the
		// flush happens once; after it bufferedSize stays at or over the threshold and no row is
		// buffered again.
		for (int i = 0; i < pendingRowCount; i++) {
			for (int m = 0; m < columnNames.length; m++) {
				ArrayList v = bindValues[m];
				if (v.get(i) == null) {
					uploader.write(StringUtils.getBytes(quoteCsvField((String)null)), false);
				} else if (((ColumnValue)v.get(i)).getValue() != null) {
					String r = SqlUtil.formatBindValue(bindTypes[m], bindFormats[m], (ColumnValue)v.get(i), stageConfig.format);
					uploader.write(StringUtils.getBytes(quoteCsvField(r)), false);
				} else {
					String v2 = stageConfig.format.nullValue;
					uploader.write(StringUtils.getBytes(v2), false);
				}
				if ((m + 1) < columnNames.length) {
					uploader.write(rowDelimiter, false);
				}
			}
			uploader.write(endDelimiter, true);
		}
		// Resetting the count sends every later addBatch call to writeDirect.
		pendingRowCount = 0;
	}

	private int executeCopy() throws Exception {
		// All buffered rows go in one query, with each bind carrying its whole column as an array.
		ArrayList list = buildBindList();
		return SqlUtil.executeQuery(sql, properties, list, null, null).getRowCount();
	}

	private int executeTempMerge() throws Exception {
		FromSource temp = null;
		try {
			// merge the temporarily table.
			temp = createTempTable(targetTable.getTable());
			if (temp == null) {			
				String msg = StringUtils.format("The temporarily table for table '{0}' already exists.", new String[] {targetTable.getTableName()});
				throw new CoreException("CoreException", msg);
			}
			
			// create the temp table and insert the binding data into it.
			Dialect dialect = new SnowflakeWriter();
			// The temp table must exist before the bind insert and be filled before the merge; the
			// finally block drops it whether or not these steps succeed.
			SqlUtil.executeQuery(dialect.toSql(buildTempTable(temp)), properties);
			SqlUtil.executeSyncQuery(dialect.toSql(buildTempTableBinds(temp)), properties, buildBindList(), null, null);

			// update, delete, insert.
			MergeNode update = null;
			if (targetTable instanceof UpdateStatement) {
				update = buildMergeForUpdate(temp, (UpdateStatement) targetTable);
			} else if (targetTable instanceof DeleteStatement) {
				update = buildMergeForDelete(temp, (DeleteStatement) targetTable);
			} else if (targetTable instanceof InsertStatement) {
				update = buildMergeForInsert(temp, (InsertStatement) targetTable);
			}
			// update stays null only if the statement is none of the three kinds, and merge mode
			// is set only for UPDATE, DELETE and INSERT.
			return SqlUtil.executeQuery(dialect.toSql(update), properties, null, null, null).getRowCount();
		} finally {
			// drop the temporarily table.
			if (temp != null) {
				SnowflakeDialect sny = new SnowflakeDialect();
				DropTableStatement drop = new DropTableStatement(sny);
				drop.setTable(temp);
				SqlUtil.executeQuery(Dialect.forDialect(sny).toSql(drop), properties);
			}
		}
	}

	private int executeTempMergeChunked() throws Exception {
		FromSource temp = null;
		try {
			// merge the temporarily table.
			temp = createTempTable(targetTable.getTable());
			if (temp == null) {			
				String msg = StringUtils.format("The temporarily table for table '{0}' already exists.", new String[] {targetTable.getTableName()});
				throw new CoreException("CoreException", msg);
			}
			
			// upload the binding data to stage, create the temp table, copy data from stage
			// into that temp table.
			Dialect dialect = new SnowflakeWriter();
			SqlUtil.executeQuery(dialect.toSql(buildTempTable(temp)), properties);
			// Same sequence as executeTempMerge, except that the staged chunks fill the temp
			// table, with the rendered INSERT as the load statement.
			uploadParts(dialect.toSql(buildTempTableBinds(temp)));

			// update, delete, insert.
			MergeNode update = null;
			if (targetTable instanceof UpdateStatement) {
				update = buildMergeForUpdate(temp, (UpdateStatement) targetTable);
			} else if (targetTable instanceof DeleteStatement) {
				update = buildMergeForDelete(temp, (DeleteStatement) targetTable);
			} else if (targetTable instanceof InsertStatement) {
				update = buildMergeForInsert(temp, (InsertStatement) targetTable);
			}
			return SqlUtil.executeQuery(dialect.toSql(update), properties, null, null, null).getRowCount();
		} finally {
			// drop the temporarily table.
			if (temp != null) {
				SnowflakeDialect sny = new SnowflakeDialect();
				DropTableStatement drop = new DropTableStatement(sny);
				drop.setTable(temp);
				SqlUtil.executeQuery(Dialect.forDialect(sny).toSql(drop), properties);
			}
		}
	}

	/**
	 * execute the uploading.
	 * 
	 * @param statement the original upload statement.
	 * @return the uploaded rows.
	 * @throws Exception if error.
	 */
	private int uploadParts(String statement) throws Exception {
		// The writer is finished before any chunk is read from it.
		uploader.finish();

		FileOutputStream f = null;
		StageCommand executor = null;
		
		// the using of stage.
		if (stageConfig.cloudType == 3) {
			executor = new FileTransferStatement(stageConfig, properties);
		} else {
			int threads = properties.getInt("MaxThreads", 5);
			executor = new BulkLoader(threads, stageConfig, properties);
		}
		
		// This millisecond timestamp is used only in the file names of the optional saved copies.
		String prefix = StringUtils.longToString(System.currentTimeMillis());
		int sz = 0;
		String tabname = targetTable.getTableName();

		// foreach.
		while (true) {
			ByteStreamBuffer b = uploader.nextChunk();
			if (b == null) {
				break;
			}
			
			// When SaveUploadChunks is set, each chunk is also written to a file named
			// prefix2-millis-index.buf under that path. prefix2 is the stage's filePrefix, or else
			// the table name plus the statement's hash code.
			String path = properties.getString("SaveUploadChunks");
			if (!StringUtils.isNullOrEmpty(path)) {
				try {
					String prefix2 = stageConfig.filePrefix;
					if (StringUtils.isNullOrEmpty(prefix2)) {
						prefix2 = tabname + StringUtils.intToString(statement.hashCode());
					}
					String zip = StringUtils.combinePath(path, prefix2 + '-' + prefix + '-' + sz + ".buf");
					f = new FileOutputStream(zip);
					if (f != null) {
						f.write(b.getBuffer(), 0, b.getLength());
					}
				} finally {
					if (f != null) {
						f.close();
					}
				}
			}
					
			// process.
			String name = StringUtils.format("{0}_{1}", new String[] {tabname, StringUtils.intToString(sz)});
			executor.addEntry(name, b);

			// next.
			sz++;
		}
		
		// process.
		int count = executor.transfer(statement, source, columnNames);
		// A failed upload is thrown before any COPY runs; lastError keeps what the executor stored.
		lastError = executor.getException();
		return count;
	}

	private ArrayList buildBindList() throws Exception {
		ArrayList list = new ArrayList();
		Object obj = null;
		// c counts only typed binds, so the keys stay contiguous: types [TEXT, null, NUMBER] give
		// key "1" to position 0 and key "2" to position 2.
		for (int i = 0, c = 1; i < bindTypes.length; i++) {
			if (bindTypes[i] != null) {
				obj = null;
				ArrayList al = bindValues[i];
				// A position with no buffered list is sent as JSON null.
				if (al == null) {
					obj = new JsonNullValue();
				} else {
					obj = buildBindValue(bindTypes[i], al);
				}

				// Each bind is a flat list of alternating keys and values: "type" with its type,
				// then "value" with the array.
				ArrayList l2 = new ArrayList();
				l2.add("type");
				l2.add(bindTypes[i]);
				l2.add("value");
				l2.add(obj);
				
				list.add(StringUtils.intToString(c));
				list.add(l2);
				c++;
			}
		}
		return list;
	}
	
	private void resolveBindTypes() throws Exception {
		// an insert without columns resolves the types from the table.
		ColumnLookup table = null;
		boolean multiTypes = false;
		if (targetTable instanceof InsertStatement) {
			InsertStatement insert = (InsertStatement) targetTable;
			if (insert.getColumns().size() == 0) {
				multiTypes = true;
				FromSource f = insert.getTable();
				table = RequestHeaderConfigurer.lookupColumns(properties, f.getDatabase(), f.getSchema(), f.getName());
			}
		}

		// fill the types.
		if (multiTypes) {
			if (columnNames != null && columnNames.length > 0) {			
				if (table.getColumnCount() != columnNames.length) {
					String msg = "The parameter count doesn't matched with table.";
					throw new CoreException("CoreException", msg);
				}

				// bindTypes.
				for (int i = 0; i < table.getColumnCount(); i++) {
					bindTypes[i] = table.getColumnProperty(i, "sf_bindingtype");
					bindFormats[i] = timestampTypeFor(bindTypes[i]);
				}
			}
		} else {
			// resolve the column types.
			Node t = new Node(binder);
			for (int i = 0; i < columnNames.length; i++) {
				String c = columnNames[i];
				Expression e = BaseCommand.findColumnByName(targetTable, c);
				if (e == null) {
					if (timestampBinds.parameters.containsKey(c)) {
						e = timestampBinds.parameters.get(c);
						if (e.getValue() instanceof ColumnExpression) {
							int tp = SqlUtil.getJdbcType(((ColumnExpression)e.getValue()).getDataType().name(), 0, 0, false);
							bindTypes[i] = SqlUtil.getSnowflakeTypeName(tp, properties.getString("_persist_client_timestamp_mapping"));
							bindFormats[i] = timestampTypeFor(bindTypes[i]);
						}
					} else if (otherBinds.parameters.containsKey(c)) {
						e = otherBinds.parameters.get(c);
						if (e.getValue() instanceof ColumnExpression) {
							int tp = SqlUtil.getJdbcType(((ColumnExpression)e.getValue()).getDataType().name(), 0, 0, false);
							bindTypes[i] = SqlUtil.getSnowflakeTypeName(tp, null);
							bindFormats[i] = timestampTypeFor(bindTypes[i]);
						}
					}
				} else {
					ColumnMetaImpl cm = t.resolveColumn(e);
					// A statement column whose metadata cannot be resolved fails construction
					// instead of becoming an untyped bind.
					if (cm == null) {
						throw new CoreException("CoreException", "Unknown the type parameter '" + c + "'.");
					} else {
						bindTypes[i] = cm.getProperty("sf_bindingtype");
						bindFormats[i] = timestampTypeFor(bindTypes[i]);
					}
				}
			}
		}
	}

	private void bufferBatch(ColumnValueList values) throws Exception {
		// bufferBatch shares columnIndexMap with writeDirect, so whichever runs first builds it.
		if (columnIndexMap == null) {
			columnIndexMap = buildColumnIndex(values);
		}

		for (int i = 0; i < columnNames.length; i++) {
			String c = columnNames[i];
			ColumnValue v = null;
			if (columnIndexMap == null) {
				v = RequestHeaderConfigurer.findValue(values, c);
			} else {
				v = values.get(columnIndexMap.get(c).intValue());
			}
			if (bindValues[i] == null) {
				bindValues[i] = new ArrayList();
			}
			ArrayList bl = bindValues[i];
			if (v == null) {
				bl.add(null);
			} else {
				bl.add(v.clone());
			}
		}
	}

	private Object buildBindValue(String type, ArrayList list) throws Exception {
		String v;
		StringBuilder builder = new StringBuilder();
		// Example: values that format to 1, nothing and x produce ["1",null,"x"], which is wrapped
		// as a raw JSON value.
		builder.append("[");
		for (int i = 0; i < list.size(); i++) {
			v = SqlUtil.formatBindValueForType(type, (ColumnValue)list.get(i), properties);
			if (v == null) {
				builder.append("null");
			} else {
				builder.append("\"").append(v).append("\"");
			}
			if ((i + 1) < list.size()) {
				builder.append(",");
			}
		}
		builder.append("]");
		return new JsonRawValue(builder.toString());
	}

	/**
	 * Calculate the size of PART.
	 * 
	 * @param type the provider type.
	 * @return the size.
	 */
	private int partLimitFor(int type) {
		int num = 0;
		// Type 2 reads AWSPARTSLIMITATION and never goes below the default; types 1 and 3 take
		// their property as set; any other type gets 0.
		if (type == 2) {
			num = properties.getInt("AWSPARTSLIMITATION", AWS_PART_LIMIT_DEFAULT);
			if (num < PART_LIMIT_DEFAULT) {
				num = PART_LIMIT_DEFAULT;
			}
		} else if (type == 1) {
			num = properties.getInt("AZUREPARTSLIMITATION", PART_LIMIT_DEFAULT);
		} else if (type == 3) {
			num = properties.getInt("GCPPARTSLIMITATION", PART_LIMIT_DEFAULT);
		}
		return num;
	}

	private FromSource createTempTable(FromSource t1) throws Exception {
		FromSource f = null;
		// Up to three candidate names are probed. A probe whose error message contains the name
		// and " does not exist or not authorized." marks the name as free. A probe that succeeds,
		// or fails with any other message, leads to the next attempt.
		int count = 3;
		while (true) {
			String  t2 = t1.getName() + "_TMP_";
			// With either HTTP test-file property set, no UUID is appended, so every attempt
			// probes the same name.
			if (StringUtils.isNullOrEmpty(properties.getString("HTTPTestFile")) && 
				StringUtils.isNullOrEmpty(properties.getString("GenerateHTTPTestFile"))) {
				t2 += UUID.randomUUID().toString();
			}
			
			String  s0 = t1.getDatabase();
			// A missing database or schema falls back to the session values.
			if (StringUtils.isNullOrEmpty(s0)) {
				s0 = properties.getString("_persist_sessiondatabase");
			}
			String  s1 = t1.getSchema();
			if (StringUtils.isNullOrEmpty(s1)) {
				s1 = properties.getString("_persist_sessionschema");
			}
			
			try {
				count--;
				properties.getTableColumns(s0, s1, t2);
			} catch (Exception e) {
				String res = e.getMessage().toLowerCase();
				if (res.contains(t2.toLowerCase()) && res.contains(" does not exist or not authorized.")) {
					f = new FromSource(s0, s1, t2);
					break;
				}
			}
			if (count <= 0) {
				break;
			}
		}
		return f;
	}

	private BaseExpression buildTempTable(FromSource table) throws Exception {
		ExpressionList columns = new ExpressionList();
		columns.addAll(otherBinds.columns);
		columns.addAll(timestampBinds.columns.values());
		// When the collectors supply no columns, as for an INSERT without a column list, the temp
		// table copies the target's column definitions. The sf_numeric_precision and
		// sf_numeric_scale properties replace precision and scale when present.
		if (columns.size() == 0) {			
			FromSource tab = targetTable.getTable();
			ColumnLookup tab2 = properties.getTableColumns(tab.getDatabase(), tab.getSchema(), tab.getName());
			for (int i = 0; i < tab2.getColumnCount(); i++) {
				ColumnRule create = new ColumnRule();
				create.name = tab2.getColumnName(i);
				create.primaryKey = tab2.isPrimaryKey(i);
				create.scale = StringUtils.intToString(tab2.getScale(i));
				create.precision = StringUtils.intToString(tab2.getPrecision(i));
				create.dataType = tab2.getColumnProperty(i, "sf_internaltype");
				if (tab2.isAutoIncrement(i)) {
					create.autoIncrement = tab2.getColumnProperty(i, "sf_autoincrement");
				}
				String pr = tab2.getColumnProperty(i, "sf_numeric_precision");
				String sr = tab2.getColumnProperty(i, "sf_numeric_scale");
				if (pr != null) {
					create.precision = pr;
				}
				if (sr != null) {
					create.scale = sr;
				}
				columns.add(create);
			}
		}

		CreateTableStatement temp = new CreateTableStatement(context);
		temp.setColumns(columns);
		temp.setTable(table);
		temp.setTableType("LOCAL TEMPORARY");
		return temp;
	}

	private BaseExpression buildTempTableBinds(FromSource table) throws Exception {
		ExpressionList columns = new ExpressionList();
		// Parameters follow bind-name order; a name present in both collectors adds two columns,
		// the other collector's first.
		for (int i = 0; i < columnNames.length; i++) {
			if (otherBinds.parameters.containsKey(columnNames[i])) {
				columns.add(otherBinds.parameters.get(columnNames[i]));
			}
			if (timestampBinds.parameters.containsKey(columnNames[i])) {
				columns.add(timestampBinds.parameters.get(columnNames[i]));
			}
		}
		// Without parameters, the i-th temp-table column is bound by position to the i-th bind
		// name.
		if (columns.size() == 0) {
			String sc = table.getName();
			ColumnLookup tab2 = properties.getTableColumns(table.getDatabase(), table.getSchema(), sc);
			for (int i = 0; i < tab2.getColumnCount(); i++) {
				columns.add(new ColumnReference(table, tab2.getColumnName(i), new ColumnExpression(columnNames[i])));
			}
		}
		InsertStatement statement = new InsertStatement(this.context);
		statement.setTable(table);
		statement.setColumns(columns);
		return statement;
	}

	private MergeNode buildMergeForUpdate(FromSource temp, UpdateStatement query) throws Exception {
		ExpressionList columns = new ExpressionList();
		ExpressionList el = query.getColumns();
		for (int i = 0; i < el.size(); i++) {
			columns.add(el.get(i));
		}

		// the target and source aliases.
		FromSource after = query.getTable();
		FromSource target = new FromSource(after.getDatabase(), after.getSchema(), after.getName(), "Target");
		FromSource source = new FromSource(temp.getDatabase(), temp.getSchema(), temp.getName(), "Source");

		// The alias rewrite runs on a clone, and the ON condition is read from that clone's WHERE.
		UpdateStatement lupdate = (UpdateStatement) query.clone();
		TableAliasRewriter reg = new TableAliasRewriter(target, source);
		reg.apply(new Statement(lupdate));
		
		// the predicate.
		BooleanExpression pred = (BooleanExpression) lupdate.getCondition();

		// the set.
		ExpressionList el2 = new ExpressionList();
		// Each SET column becomes Target.col = Source.col.
		for (int i = 0; i < columns.size(); i++) {
			Expression col = (Expression) columns.get(i);
			String name = col.getName();
			el2.add(new ColumnReference(target, name, new ColumnReference(source, col.getName())));
		}

		// build the clauses.
		ExpressionList clauses = new ExpressionList();
		clauses.add(new MergeUpdateClause(el2));
		
		MergeNode merge = new MergeNode(new SnowflakeDialect());
		merge.setSource(source);
		merge.setCondition(pred);
		merge.setClauses(clauses);
		merge.setTarget(target);
		return merge;
	}

	private MergeNode buildMergeForDelete(FromSource temp, DeleteStatement query) throws Exception {
		// the target and source aliases.
		FromSource after = query.getTable();
		FromSource target = new FromSource(after.getDatabase(), after.getSchema(), after.getName(), "Target");
		FromSource source = new FromSource(temp.getDatabase(), temp.getSchema(), temp.getName(), "Source");

		DeleteStatement lupdate = (DeleteStatement) query.clone();
		TableAliasRewriter reg = new TableAliasRewriter(target, source);
		reg.apply(new Statement(lupdate));
		
		// the predicate.
		BooleanExpression pred = (BooleanExpression) lupdate.getCondition();

		// build the clauses.
		ExpressionList clauses = new ExpressionList();
		// A matched row is deleted from the target.
		clauses.add(new MergeDeleteClause());
		
		MergeNode merge = new MergeNode(new SnowflakeDialect());
		merge.setSource(source);
		merge.setCondition(pred);
		merge.setClauses(clauses);
		merge.setTarget(target);
		return merge;
	}

	private MergeNode buildMergeForInsert(FromSource temp, InsertStatement query) throws Exception {
		// the target and source aliases.
		FromSource after = query.getTable();
		FromSource target = new FromSource(after.getDatabase(), after.getSchema(), after.getName(), "Target");
		FromSource source = new FromSource(temp.getDatabase(), temp.getSchema(), temp.getName(), "Source");
		ColumnLookup tab2 = null;
		
		// usually, the upsertKeys is set up, otherwise use primary keys.
		ExpressionList el0 = new ExpressionList();
		List el = otherBinds.keyColumns;
		// Keys come from the other collector's keyColumns. If there are none and the INSERT lists
		// no columns, the table's primary keys are appended to that same list.
		if (el.size() == 0 && query.getColumns().size() == 0) {
			tab2 = properties.getTableColumns(target.getDatabase(), target.getSchema(), target.getName());
			for (int i = 0; i < tab2.getColumnCount(); i++) {
				if (tab2.isPrimaryKey(i)) {
					ColumnReference col = new ColumnReference(target, tab2.getColumnName(i), new ColumnExpression(columnNames[i]));
					el.add(col);
					el0.add(col);
				} else {
					Expression col = new ColumnReference(target, tab2.getColumnName(i), new ColumnExpression(columnNames[i]));
					el0.add(col);
				}
			}
		}
		
		// Check and build the predicate.
		if (el.size() == 0) {
			throw new CoreException("CoreException", "No upsert keys found.");
		}
		
		// the predicate.
		ColumnReference c = (ColumnReference) el.get(0);
		// Keys A and B give (Target.A = Source.A) AND (Target.B = Source.B).
		BooleanExpression pred = new ComparisonPredicate(new ColumnReference(target, c.getName()), ComparisonOperator.EQUAL, new ColumnReference(source, c.getName()));
		for (int i = 1; i < el.size(); i++) {
			c = (ColumnReference) el.get(i);
			pred = new ComparisonExpression( pred, LogicalOperator.And,
						new ComparisonPredicate(new ColumnReference(target, c.getName()), ComparisonOperator.EQUAL, new ColumnReference(source, c.getName())));
		}

		// resolves the column metadata.
		Node nod = new Node(binder);
		
		// the set for update clause.
		ExpressionList el2 = new ExpressionList();
		
		// the columns for the insert clause.
		ExpressionList el3 = new ExpressionList();
		ExpressionList el4 = query.getColumns();
		// Key columns, whether primary keys or columns whose resolved metadata is a key, go only
		// into the insert clause. All other columns go into both clauses, so a match never
		// rewrites a key.
		if (el4.size() == 0) {
			if (tab2 == null) {
				tab2 = properties.getTableColumns(target.getDatabase(), target.getSchema(), target.getName());
			}
			for (int i = 0; i < tab2.getColumnCount(); i++) {
				if (tab2.isPrimaryKey(i)) {
					el3.add(new ColumnReference(target, tab2.getColumnName(i), new ColumnReference(source, tab2.getColumnName(i))));
				} else {
					el2.add(new ColumnReference(target, tab2.getColumnName(i), new ColumnReference(source, tab2.getColumnName(i))));
					el3.add(new ColumnReference(target, tab2.getColumnName(i), new ColumnReference(source, tab2.getColumnName(i))));
				}
			}
		} else {
			for (int i = 0; i < el4.size(); i++) {
				Expression expr = (Expression) el4.get(i);
				ColumnMetaImpl cmi = nod.resolveColumn(expr);
				if (cmi != null && cmi.isKey()) {
					el3.add(new ColumnReference(target, expr.getName(), new ColumnReference(source, expr.getName())));
				} else {
					el2.add(new ColumnReference(target, expr.getName(), new ColumnReference(source, expr.getName())));
					el3.add(new ColumnReference(target, expr.getName(), new ColumnReference(source, expr.getName())));		
				}
			}
		}

		// update, insert.
		ExpressionList el5 = new ExpressionList();
		// The insert clause is added before the update clause.
		el5.add(new MergeInsertClause(el3));
		el5.add(new MergeUpdateClause(el2));
		
		MergeNode merge = new MergeNode(context);
		merge.setTarget(target);
		merge.setSource(source);
		merge.setCondition(pred);
		merge.setClauses(el5);
		return merge;
	}

	private String quoteCsvField(String s) {
		String result = s;
		// null becomes an empty field, while an empty string becomes "" so the two stay apart. A
		// value containing a quote, newline, comma or backslash is quoted with its inner quotes
		// doubled, so a"b becomes "a""b".
		if (result == null) {
			result = "";
		} else if (result.length() == 0) {
			result = "\"\"";
		} else if (result.indexOf('"') >= 0 || result.indexOf('\n') >= 0 ||
			result.indexOf(',') >= 0 || result.indexOf('\\') >= 0) {
			// quote the field and escape the quotes.
			result = '\"' + result.replaceAll("\"", "\"\"") + '"';
		}
		return result;
	}

	private String timestampTypeFor(String type) {
		if (StringUtils.equalsIgnoreCase(type, "date")) {
			return stageConfig.format.dateFormat;
		} else if (StringUtils.equalsIgnoreCase(type, "time")) {
			return stageConfig.format.timeFormat;
		} else if (type.toLowerCase().contains("timestamp")) {
			return stageConfig.format.timestampFormat;
		} else if (StringUtils.equalsIgnoreCase(type, "binary")) {
			return stageConfig.format.binaryFormat;
		} else {
			return null;
		}
	}
	
	private byte[] toUtf8Bytes(String s) throws Exception {
		byte[] t;
		char[] c = s.toCharArray();
		String n = new String(c);
		// Delimiters go through the same StringUtils.getBytes conversion as the field text.
		t = StringUtils.getBytes(n);
		return t;
	}
}
