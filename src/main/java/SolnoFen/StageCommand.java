/*
 * Shared helpers and abstract hooks for moving files between the client and a stage and loading
 * staged files into tables. resolveStage and resolveNamedStage query the server to learn a stage's
 * kind, properties and cloud, and createHandler picks a concrete subclass from that result.
 * startTransfer then fills the same StageInfo either from a PUT query request, whose JSON reply
 * parseStageResponse reads, or from an external url through applyExternalLocation. buildCopyInto
 * loads the staged files into the target table, and removeFiles deletes them afterwards. Each
 * instance holds only the last exception and a list of request entries that is created on first
 * add.
 */
package SolnoFen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/** Abstract staging and file transfer (get/put) operations. */
abstract class StageCommand {

	/**
	 * Column headers for transfer results; setMappedValue uses a header's position as the index
	 * into a row array of the same layout.
	 */
	protected static final String[] transferHeaders = { "Source", "Target", "SourceSize", "TargetSize",
		"SourceCompression", "TargetCompression", "Status", "Encryption", "Message" };
	protected static final String[] resultHeaders = { "File", "Size", "Status", "Encryption", "Message" };

	/**
	 * Stage kinds stored in stageType; parseStageResponse also stores them in cloudType, and the
	 * REGION_ values below share the same numbers.
	 */
	protected static final int LOCATION_AZURE = 0x01;
	protected static final int LOCATION_S3 = 0x02;
	protected static final int LOCATION_GCS = 0x03;
	
	protected static final int REGION_NONE = 0x00;
	protected static final int REGION_AZURE = 0x01;
	protected static final int REGION_AWS = 0x02;
	protected static final int REGION_GCP = 0x03;

	/**
	 * Written into the temporary stage's file format, so date and time fields in staged CSV files
	 * must follow these patterns.
	 */
	protected static final String DATE_FORMAT = "YYYY-MM-DD";
	protected static final String TIME_FORMAT = "HH24:MI:SS";
	protected static final String TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF3 TZH:TZM";

	/**
	 * NULL_IF text for temporary stages when the connection has no DefaultNullIf property.
	 */
	public static final String NULL_MARKER = "!@#NIL#@!";

	/** The last error. */
	protected Exception lastException;
	/** Registered entries. */
	protected List<RequestEntry> requestEntries;

	/**
	 * {0} receives the quoted stage name and {1} the NULL_IF text, both supplied by
	 * createTempStage.
	 */
	protected static final String CREATE_STAGE_SQL = 
		"CREATE TEMPORARY STAGE {0} "
		+ "file_format="
		+ "("
		+ " type=csv"
		+ " date_format='" + DATE_FORMAT + "'"
		+ " time_format='" + TIME_FORMAT + "'"
		+ " timestamp_format='" + TIMESTAMP_FORMAT + "'"
		+ " field_optionally_enclosed_by='\\\"'"
		+ " NULL_IF='{1}'"
		+ ")";

	/**
	 * {0} is the local temp directory and {1} the stage path; the trailing * makes the PUT take
	 * every file in that directory, declared as already gzip-compressed.
	 */
	protected static final String PUT_FILE_SQL = 
		"PUT 'file://{0}*' '{1}' overwrite=true auto_compress=false source_compression=gzip";

	public abstract int transfer(String transferId, Statement context, String[] sources) throws Exception;
	public abstract ResultSource executeDownload(GetCommand command) throws Exception;
	public abstract ResultSource executeUpload(PutCommand command) throws Exception;

	public Exception getException() {
		return lastException;
	}

	/**
	 * The list is created on first use, so requestEntries stays null until an entry is added.
	 */
	public void addEntry(String tag, ByteStreamBuffer data) throws Exception {
		if (requestEntries == null)
			requestEntries = new ArrayList<RequestEntry>();

		requestEntries.add(new RequestEntry(tag, data));
	}

	/** Determines the file is compressed. */
	protected static boolean isCompressed(String fileName) {
		String extension = StringUtils.getExtension(fileName);

		return StringUtils.equalsText(extension, "GZ", true)
			|| StringUtils.equalsText(extension, "BR", true)
			|| StringUtils.equalsText(extension, "BZ2", true)
			|| StringUtils.equalsText(extension, "ZST", true)
			|| StringUtils.equalsText(extension, "ZZ", true);
	}

	/** Sets the value of the column (or the parameter) */
	public static void setMappedValue(String tag, String value, String[] headers, String[] params) {
		int position = StringUtils.indexOf(headers, tag);

		if (position < 0)
			return;

		params[position] = value;
	}
	
	/**
	 * A non-empty customstage property routes to the named-stage lookup; otherwise only the cloud
	 * type and column defaults are filled, and stageType keeps its default.
	 */
	public static StageInfo resolveStage(Connection2 connection) throws Exception {
		String stageName = connection.getProperty("customstage");

		if (!StringUtils.isEmpty(stageName))
			return resolveNamedStage(stageName, connection);
		else {
			StageInfo result = new StageInfo();
			result.cloudType = detectCloudType(connection);
			result.properties = ColumnDefaults.create(connection);

			return result;
		}
	}

	/**
	 * A leading @ is dropped, and names starting with ~ or % are treated as internal stages
	 * without any query.
	 */
	public static StageInfo resolveNamedStage(String stageName, Connection2 connection) throws Exception {
		if (stageName.startsWith("@"))
			stageName = stageName.substring(1);

		if (stageName.startsWith("~") || stageName.startsWith("%")) {
			StageInfo result = new StageInfo(stageName);
			result.stageType = LOCATION_AZURE;
			result.cloudType = detectCloudType(connection);

			return result;
		}

		FromSource stageSource = StageNameParser.parse(new TokenParser(stageName));

		ResultSource results = null;
		int found = 0;
		String type = null, region = null;
		String url = null;
		boolean encrypted = false;
		StageInfo result = new StageInfo(stageName);

		try {
			// SHOW STAGES runs first to obtain a query id; the select then joins the information
			// schema with RESULT_SCAN of that id to read type, region, encryption flag and url.
			results = SqlUtil.executeQuery(buildSelectStageSql(stageSource, SqlUtil.submitAsyncQueryId(buildShowStages(stageSource), connection), connection), connection);

			// Each pass overwrites the four values and increments found, so found counts the rows
			// read and the values left over are from the last one.
			while (results.isLastChunk()) {
				type = (String) results.getValue(0, Types.VARCHAR);
				region = (String) results.getValue(1, Types.VARCHAR);
				encrypted = StringUtils.toBoolean(
					(String) results.getValue(2, Types.VARCHAR), false);
				url = (String) results.getValue(3, Types.VARCHAR);
				found++;
			}
		} finally {
			// The reader is closed even when the query or a read fails.
			if (results != null)
				results.closeReader();
		}

		// Exactly one match is required; zero rows or several rows raise a CoreException naming
		// the stage.
		if (found == 0)
			throw new CoreException("CoreException",
				StringUtils.format("The stage '{0}' doesn't exists.", new String[] { stageName }));
		else if (found != 1)
			throw new CoreException("CoreException",
				StringUtils.format("The ambiguous stages '{0}' was found.", new String[] { stageName }));

		//
		// the stage was found, now it needs to understand the cloud infrastructure
		// and populate appropriate index values
		//

		if (type.toLowerCase().contains("external"))
			//
			// it's an external stage
			//
			result.stageType = LOCATION_S3;
		else
			//
			// the type is "internal"
			//
			result.stageType = LOCATION_AZURE;

		// Resetting results means that if the describe query throws, the finally block does not
		// close the first reader a second time.
		try {
			results = null;
			results = SqlUtil.executeQuery(buildDescribeStage(stageSource), connection);
			// Stage properties come from the DESCRIBE STAGE output combined with the region read
			// by the earlier query.
			result.properties = ColumnDefaults.fromDescription(results, region, connection);

			// An external stage cannot be used without a url in its properties.
			if (StringUtils.isEmpty(result.properties.url) && result.stageType == LOCATION_S3)
				throw new CoreException("CoreException", "The url of stage was missed.");

			//
			// encrypted stages are not handled
			//
			if (encrypted)
				throw new CoreException("CoreException", "The encryption stage was not supported.");

			//
			// we need to define where this stage is hosted by provider:
			// AWS
			// Azure
			// GCP
			//
			if (result.stageType != LOCATION_S3)
				result.cloudType = detectCloudType(connection);
			else if (StringUtils.startsWith(url, "s3", true))
				result.cloudType = REGION_AWS;
			else if (StringUtils.startsWith(url, "gcs", true))
				result.cloudType = REGION_GCP;
			else if (StringUtils.startsWith(url, "azure", true))
				result.cloudType = REGION_AZURE;

		} finally {
			if (results != null)
				results.closeReader();
		}

		return result;
	}

	/**
	 * cloudType is compared with LOCATION_GCS, whose value equals REGION_GCP, so a GCS location
	 * type and a GCP region both select FileTransferStatement; every other value gets a BulkLoader
	 * with the timeout.
	 */
	public static StageCommand createHandler(int timeout, StageInfo stageInfo, Connection2 connection) throws Exception {
		if (stageInfo.cloudType == StageCommand.LOCATION_GCS)
			return new FileTransferStatement(stageInfo, connection);
		else
			return new BulkLoader(timeout, stageInfo, connection);
	}

	/**
	 * Gzips the whole stream into memory at level 4 with strategy 0, storing the given name in the
	 * header; memory use grows with the input size.
	 */
	protected static byte[] compressToBytes(String name, InputStream is) throws CoreException {
		GzipCompressor compressor = new GzipCompressor();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		compressor.setLevel(4);
		compressor.setStrategy(0);
		compressor.setOutput(baos);
		compressor.setInput(is);
		compressor.setFileName(name);
		compressor.compress();

		return baos.toByteArray();
	}

	protected static String createTempStage(Statement context, Connection2 connection) throws Exception {
		String persist0 = null, persist1 = null;

		// The session database and schema properties take precedence over the target table's
		// catalog and schema.
		if (!StringUtils.isEmpty(connection.getProperty("_persist_sessiondatabase")))
			persist0 = connection.getProperty("_persist_sessiondatabase");

		if (!StringUtils.isEmpty(connection.getProperty("_persist_sessionschema")))
			persist1 = connection.getProperty("_persist_sessionschema");

		String randomId = StringUtils.replace(UUID.randomUUID().toString(), "-", "_");
		String stageName;

		// When either part is missing, the gaps are filled from the statement's table and the name
		// is fully qualified; catalog DB, schema S and id a_b give "DB"."S"."BIND_a_b". When both
		// properties are set, only the bare quoted name is used.
		if (StringUtils.isEmpty(persist0) || StringUtils.isEmpty(persist1)) {
			FromSource source = context.getStatement().getTable();

			if (StringUtils.isEmpty(persist0))
				persist0 = source.getCatalog();

			if (StringUtils.isEmpty(persist1))
				persist1 = source.getSchema();

			stageName = StringUtils.format("\"{0}\".\"{1}\".\"BIND_{2}\"",
				new String[] { persist0, persist1, randomId });
		} else
			stageName = StringUtils.format("\"BIND_{0}\"",
				new String[] { randomId });

		// Only a null property falls back to NULL_MARKER; an empty value is passed through
		// unchanged.
		String nullIf = connection.getProperty("DefaultNullIf");

		if (nullIf == null)
			nullIf = StageCommand.NULL_MARKER;

		SqlUtil.executeQuery(StringUtils.format(StageCommand.CREATE_STAGE_SQL, new String[] { stageName, nullIf }), connection);

		return stageName;
	}

	/**
	 * Fills bucket or account, path and credentials from the stage url and connection properties;
	 * every recognized scheme sets stageType to LOCATION_S3, and an unrecognized url leaves info
	 * unchanged.
	 */
	protected static StageInfo applyExternalLocation(String requestId, StageInfo info, Connection2 connection) throws Exception {
		// The scheme is matched without regard to case; the bucket, account and path keep their case.
		String location = info.properties.url;

		if (StringUtils.startsWith(location, "s3://", true)) {
			String bucketName = location.substring("s3://".length(),
				location.indexOf("/", "s3://".length()));
			String uri = location.substring(location.indexOf("/", "s3://".length()) + 1);

			info.location = bucketName;
			info.region = info.properties.region;

			if (!StringUtils.isEmpty(requestId))
				info.path = uri + "/" + requestId;

			info.stageType = LOCATION_S3;
			info.credentials.put("AWS_ID", connection.getProperty("externalstageawsaccesskey"));
			info.credentials.put("AWS_SECRET_KEY", connection.getProperty("externalstageawssecretkey"));
		} else if (StringUtils.startsWith(location, "azure://", true)) {
			// The storage account is the text between the scheme and the first dot, and the
			// container is the text after the first slash, cut at the next slash.
			String uri = location.substring("azure://".length());
			String oid = uri.substring(0, uri.indexOf("."));
			String containerName = uri.substring(uri.indexOf("/") + 1);
			String directory = null;

			if (containerName.indexOf("/") > 0) {
				containerName = containerName.substring(0, containerName.indexOf("/"));

				if (containerName.indexOf("/") > 0)
					directory = containerName.substring(containerName.indexOf("/"));
			}

			if (!StringUtils.isEmpty(requestId))
				directory = directory + "/" + requestId;

			info.storageAccount = oid;
			info.endPoint = "blob.core.windows.net";
			info.stageType = LOCATION_S3;
			info.credentials.put("AZURE_SAS_TOKEN", connection.getProperty("externalstageazuresastoken"));
			info.location = containerName + directory;
		} else if (StringUtils.startsWith(location, "gcs://", true)) {
			//
			// Google Storage requires a signed url
			//
			info.stageType = LOCATION_S3;
			// Google Storage stages rely entirely on a signed url from the connection; when it is
			// empty a CoreException is raised.
			info.presignedUrl = connection.getProperty("externalstagegcpsignedurl");

			if (StringUtils.isEmpty(info.presignedUrl))
				throw new CoreException("CoreException", "The signed Google Storage Url hasn't specified.");
		}

		return info;
	}

	/** Sends query request. */
	protected static void sendQueryRequest(String requestId, StageInfo stageInfo, Connection2 connection) throws Exception {
		String url = connection.getProperty("url");

		// Ensures exactly one slash before the endpoint path is appended.
		if (url.charAt(url.length() - 1) != '/')
			url += "/";

		String tempDir = StringUtils.getTempPath();

		stageInfo.stagePath = "@" + qualifiedStageName(stageInfo.stageName) + "/" + requestId;

		String sql = StringUtils.format(StageCommand.PUT_FILE_SQL, new String[] {
			StringUtils.replace(tempDir, "\\", "\\\\"), stageInfo.stagePath });
		sql = StringUtils.escape(sql, false);

		StringBuilder sender = new StringBuilder();

		sender.append(url);
		sender.append("queries/v1/query-request");
		sender.append("?");
		sender.append("requestId=");
		sender.append(UUID.randomUUID().toString());

		String request = SqlUtil.buildJsonBody(SqlUtil.buildRequestParams(sql, null, SqlUtil.isHttpTestMode(connection)));

		String response = SqlUtil.postRequest(sender.toString(), request, "application/json", connection);
		parseStageResponse(response, stageInfo);
	}

	/**
	 * Builds and runs COPY INTO for the files under path; the column list comes from the command
	 * or, when the command names no columns, from every table column in lookup order. The select
	 * list has one $n per entry in types, so three types give $1, $2, $3.
	 */
	protected static JsonChunkResultSet buildCopyInto(String stageName, String path, String[] types, BaseExpression command, Connection2 connection) throws Exception {
		StringBuilder buffer = new StringBuilder();
		SnowflakeWriter metaQuery = new SnowflakeWriter();
		FromSource dataSource = command.getTable(),
			stageSource = StageNameParser.parse(new TokenParser(stageName));

		ExpressionList columns = command.getColumns();
		String columnList;

		if (columns.size() > 0)
			columnList = metaQuery.formatColumnList(columns);
		else {
			StringBuilder columnString = new StringBuilder();
			ColumnLookup columnLookup = connection.getTableColumns(dataSource.getCatalog(),
				dataSource.getSchema(), dataSource.getName());

			for (int index = 0; index < columnLookup.getCount(); index++) {
				columnString.append(metaQuery.getQuoter().quote(columnLookup.getColumnName(index)));

				if (index + 1 < columnLookup.getCount())
					columnString.append(", ");
			}

			columnList = columnString.toString();
		}

		StringBuilder columnValues = new StringBuilder();

		for (int index = 0; index < types.length; index++) {
			columnValues.append("$")
				.append(index + 1);

			if (index + 1 < types.length)
				columnValues.append(", ");
		}

		//
		// The COPY INTO <table> statement has the form:
		// COPY INTO [<namespace>.]<target_table>
		// 	[ ( <col_name> [ , . . . ] ) ]
		// FROM { internalStage | externalStage | externalLocation[ ( PATTERN => '<regex_pattern>' ) ]
		//
		buffer.append("COPY INTO ")
			.append(metaQuery.formatTableName(dataSource)).append("(").append(columnList).append(") ")
			.append("FROM ")
			.append("(")
			.append("SELECT ").append(columnValues).append(" ")
			.append("FROM ")
			.append("@").append(metaQuery.formatTableName(new FromSource(stageSource.getCatalog(), stageSource.getSchema(), stageSource.getName()))).append("/")
			.append(path)
			.append(")");

		return (JsonChunkResultSet) SqlUtil.executeQuery(buffer.toString(), connection, null, null, null);
	}

	/**
	 * Returns a fresh request id; LOCATION_GCS stages first get a temporary stage, internal and
	 * GCS stages then get their details through a query request, and all others are filled from
	 * the external url.
	 */
	protected static String startTransfer(Statement context, StageInfo stageInfo, Connection2 connection) throws Exception {
		String requestId = UUID.randomUUID().toString();

		if (stageInfo.stageType == StageCommand.LOCATION_GCS)
			stageInfo.stageName = StageCommand.createTempStage(context, connection);

		if (stageInfo.stageType == LOCATION_AZURE || stageInfo.stageType == LOCATION_GCS)
			sendQueryRequest(requestId, stageInfo, connection);
		else
			applyExternalLocation(requestId, stageInfo, connection);

		return requestId;
	}

	/**
	 * Parses stage information to prepare future transfers.
	 */
	protected static void parseStageResponse(String response, StageInfo info) throws CoreException {
		JsonPathReader parser = new JsonPathReader();

		parser.setText(response);
		parser.setConfig("StringProcessingOptions=3");
		parser.setTreeMode(true);
		parser.parse();

		String path = "/json/success";

		parser.selectPath(path);

		boolean success = StringUtils.toBoolean(parser.getText(), false);

		if (!success) {
			parser.selectPath("/json/message");

			throw new CoreException("CoreException", parser.getText());
		}

		parser.selectPath("/json/data/encryptionMaterial");
		
		// Node type 0 is handled as one object of materials and type 1 as an array of them; each
		// becomes a table of non-empty name and value pairs, and any other type leaves
		// encryptionMaterials untouched.
		int encryptionType = parser.getNodeType();
		
		if (encryptionType == 0) {
			info.encryptionMaterials = new Hashtable[1];
			info.encryptionMaterials[0] = new Hashtable<String, String>();

			for (int i = 0; i < parser.getChildCount(); i++) {
				String name = parser.getChildName(i);
				String value = StringUtils.unquote(parser.getChildText(i), true);

				if (!StringUtils.isEmpty(name) &&
					!StringUtils.isEmpty(value))
					info.encryptionMaterials[0].put(name, value);

			}
		}
		else if (encryptionType == 1) {
			int count = parser.getChildCount();
			
			info.encryptionMaterials = new Hashtable[count];
			
			for (int j = 0; j < count; j++) {
				// Array elements are addressed by 1-based [n] indices, so the first material is at
				// [1].
				parser.selectPath("/json/data/encryptionMaterial/[" + (j + 1) + "]");
				
				info.encryptionMaterials[j] = new Hashtable<String, String>();

				for (int i = 0; i < parser.getChildCount(); i++) {
					String name = parser.getChildName(i);
					String value = StringUtils.unquote(parser.getChildText(i), true);

					if (!StringUtils.isEmpty(name) &&
						!StringUtils.isEmpty(value))
						info.encryptionMaterials[j].put(name, value);
				}
			}
		}
		
		parser.selectPath("/json/data/stageInfo/location");
		info.location = StringUtils.unquote(parser.getText(), true);
		parser.selectPath("/json/data/stageInfo/locationType");
		info.locationType = StringUtils.unquote(parser.getText(), true);

		// cloudType is set here from LOCATION_ constants; an unknown location type keeps the
		// earlier value.
		if (StringUtils.equalsIgnoreCase(info.locationType, "Azure"))
			info.cloudType = LOCATION_AZURE;
		else if (StringUtils.equalsIgnoreCase(info.locationType, "S3"))
			info.cloudType = LOCATION_S3;
		else if (StringUtils.equalsIgnoreCase(info.locationType, "GCS"))
			info.cloudType = LOCATION_GCS;

		parser.selectPath("/json/data/stageInfo/region");
		info.region = StringUtils.unquote(parser.getText(), true);
		parser.selectPath("/json/data/stageInfo/storageAccount");
		info.storageAccount = StringUtils.unquote(parser.getText(), true);
		parser.selectPath("/json/data/stageInfo/endPoint");
		info.endPoint = StringUtils.unquote(parser.getText(), true);
		parser.selectPath("/json/data/stageInfo/creds");

		// Credentials are added to any already present, and pairs with an empty name or value are
		// skipped.
		for (int i = 0; i < parser.getChildCount(); i++) {
			String name = parser.getChildName(i);
			String value = StringUtils.unquote(parser.getChildText(i), true);

			if (!StringUtils.isEmpty(name) &&
				!StringUtils.isEmpty(value))
				info.credentials.put(name, value);

		}

		//
		// assigns calculated values
		//
		String location = info.location;

		if (StringUtils.equalsIgnoreCase(info.locationType, "AZURE"))
			info.path = location;
		else if (StringUtils.equalsIgnoreCase(info.locationType, "S3")) {
			if (location.contains("/")) {
				info.path = location.substring(location.indexOf("/") + 1);
				info.location = location.substring(0, location.indexOf("/"));

				if (!info.path.endsWith("/"))
					info.path += "/";
			} else {
				info.path = "";
				info.location = location;
			}
		}

		// The optional fields below overwrite info only when the reply contains them.
		if (parser.hasPath("/json/data/clientShowEncryptionParameter")) {
			parser.selectPath("/json/data/clientShowEncryptionParameter");
			info.showEncryptionParameter = StringUtils.toBoolean(parser.getText(), false);
		}

		if (parser.hasPath("/json/data/stageInfo/isClientSideEncrypted")) {
			parser.selectPath("/json/data/stageInfo/isClientSideEncrypted");
			info.clientSideEncrypted = StringUtils.toBoolean(parser.getText(), false);
		}

		if (parser.hasPath("/json/data/stageInfo/presignedUrl")) {
			parser.selectPath("/json/data/stageInfo/presignedUrl");
			info.presignedUrl = parser.getText();
		}

		if (parser.hasPath("/json/data/presignedUrls")) {
			parser.selectPath("/json/data/presignedUrls");

			int urlCount = parser.getChildCount();

			info.presignedUrls = new String[urlCount];

			for (int k = 0; k < urlCount; k++) {
				String path1 = "/json/data/presignedUrls/[" + (k + 1) + "]";

				parser.selectPath(path1);
				info.presignedUrls[k] = parser.getText();
			}
		}

		if (parser.hasPath("/json/data/src_locations")) {
			parser.selectPath("/json/data/src_locations");

			int count = parser.getChildCount();

			info.sourceLocations = new String[count];

			for (int k = 0; k < count; k++) {
				String path2 = "/json/data/src_locations/[" + (k + 1) + "]";

				parser.selectPath(path2);
				info.sourceLocations[k] = parser.getText();
			}

		}
	}

	/**
	 * Chooses the scope from the parts present: catalog and schema give SCHEMA db.schema, a
	 * catalog alone gives DATABASE, a schema alone gives SCHEMA, and neither gives ACCOUNT.
	 */
	protected static String buildShowStages(FromSource source) {
		StringBuilder query = new StringBuilder();

		query.append("SHOW STAGES IN ");

		SnowflakeWriter queryUtils = new SnowflakeWriter();

		if (StringUtils.isEmpty(source.getCatalog())) {
			if (StringUtils.isEmpty(source.getSchema()))
				query.append("ACCOUNT");
			else
				query.append("SCHEMA ").append(queryUtils.getQuoter().quote(source.getSchema()));
		}
		else {
			if (StringUtils.isEmpty(source.getSchema()))
				query.append("DATABASE ").append(queryUtils.getQuoter().quote(source.getCatalog()));
			else
				query.append("SCHEMA ").append(queryUtils.getQuoter().quote(source.getCatalog())).append(".").append(queryUtils.getQuoter().quote(source.getSchema()));
		}

		return query.toString();
	}

	/**
	 * The name is prefixed by the catalog and schema when a catalog is present, by the schema
	 * alone when only it is present, and by nothing otherwise; every part is quoted.
	 */
	protected static String buildDescribeStage(FromSource source) {
		SnowflakeWriter queryUtils = new SnowflakeWriter();
		StringBuilder query = new StringBuilder();

		query.append("DESCRIBE STAGE ");

		if (!StringUtils.isEmpty(source.getCatalog()))
			query.append(queryUtils.getQuoter().quote(source.getCatalog())).append(".").append(queryUtils.getQuoter().quote(source.getSchema())).append(".").append(queryUtils.getQuoter().quote(source.getName()));
		else if (!StringUtils.isEmpty(source.getSchema()))
			query.append(queryUtils.getQuoter().quote(source.getSchema())).append(".").append(queryUtils.getQuoter().quote(source.getName()));
		else
			query.append(queryUtils.getQuoter().quote(source.getName()));

		return query.toString();
	}

	/**
	 * Returns REGION_NONE when no row comes back; a dotted region keeps its second part, so
	 * X.AWS_US_EAST_1 gives REGION_AWS, and an unknown prefix throws.
	 */
	protected static int detectCloudType(Connection2 connection) throws Exception {
		int cloudType = 0x00;

		ResultSource results = SqlUtil.executeQuery("SELECT CURRENT_REGION() AS REGION", connection);

		try {
		if (results.isLastChunk()) {
			String region = null;

			region = (String) results.getValue(0, Types.VARCHAR);

			String[] parts = StringUtils.split(region, true, ".");

			if (parts.length == 2)
				region = parts[1];
			else
				region = region;

			if (StringUtils.startsWith(region, "AWS", true))
				cloudType = REGION_AWS;
			else if (StringUtils.startsWith(region, "AZURE", true))
				cloudType = REGION_AZURE;
			else if (StringUtils.startsWith(region, "GCP", true))
				cloudType = REGION_GCP;
			else
				throw new CoreException("CoreException",
					"Unknown region from Snowflake.");
		}
		} finally {
			results.closeReader();
		}

		return cloudType;
	}

	/**
	 * Builds the SQL statement to request stage information. This query is detect
	 * whether the stage is encrypted or not.
	 */
	protected static String buildSelectStageSql(FromSource source, String showQueryId, Connection2 connection) throws Exception {
		StringBuilder query = new StringBuilder();
		String qualifier = connection.getProperty("_persist_sessiondatabase");

		query.append("SELECT \"STAGES\".\"STAGE_TYPE\", ")
			.append("              \"STAGES\".\"STAGE_REGION\", ")
			.append("              \"SHOWS\".\"has_encryption_key\", ")
			.append("              \"SHOWS\".\"url\" ")
			.append("       FROM ").append(SqlUtil.buildInformationSchemaQuery(qualifier,
				"STAGES", "STAGES")).append(" ")
			.append("LEFT OUTER JOIN TABLE(RESULT_SCAN('").append(showQueryId).append("')) AS \"SHOWS\" ")
			.append("ON \"STAGES\".\"STAGE_CATALOG\" = \"SHOWS\".\"database_name\" ")
			.append("AND \"STAGES\".\"STAGE_SCHEMA\" = \"SHOWS\".\"schema_name\" ")
			.append("AND \"STAGES\".\"STAGE_NAME\" = \"SHOWS\".\"name\" ");

		StringBuilder conditions = new StringBuilder();

		// literal values have their single quotes doubled
		if (!StringUtils.isEmpty(source.getCatalog()))
			conditions.append("\"STAGE_CATALOG\" = '").append(source.getCatalog().replace("'", "''")).append("' ");

		if (!StringUtils.isEmpty(source.getSchema())) {
			if (conditions.length() > 0)
				conditions.append("AND ");

			conditions.append("\"STAGE_SCHEMA\" = '").append(source.getSchema().replace("'", "''")).append("' ");
		}

		if (conditions.length() > 0)
			conditions.append("AND ");

		// String.valueOf turns a null name into the text null rather than throwing.
		conditions.append("\"STAGE_NAME\" = '").append(String.valueOf(source.getName()).replace("'", "''")).append("'");

		query.append("WHERE ").append(conditions);

		return query.toString();
	}

	protected static void removeFiles(String prefix, StageInfo info, Connection2 connection) throws Exception {
		StringBuilder query = new StringBuilder();

		if (info.stageType == StageCommand.LOCATION_S3) {
			String file = prefix.substring(info.properties.url.length());

			if (file.startsWith("/"))
				file = file.substring(1);

			query.append("REMOVE @").append(qualifiedStageName(info.stageName));

			if (query.charAt(query.length() - 1) != '/')
				query.append("/");

			query.append(file);
		}
		else {
			String filePrefix = prefix.toLowerCase();
			FromSource stageSource = StageNameParser.parse(new TokenParser(info.stageName));

			if (!filePrefix.contains(stageSource.getName().toLowerCase()))
				return;

			String file = prefix.substring(stageSource.getName().length());

			if (file.startsWith("/"))
				file = file.substring(1);

			query.append("REMOVE @").append(qualifiedStageName(info.stageName));

			if (query.charAt(query.length() - 1) != '/')
				query.append("/");

			query.append(file);
		}

		SqlUtil.executeQuery(query.toString(), connection);
	}

	/** Returns the compression name by the file extension. */
	protected static String compressionName(String fileName) throws Exception {
		String extension = StringUtils.getExtension(fileName);

		if (StringUtils.equalsText(extension, "GZ", true))
			return "GZIP";
		else if (StringUtils.equalsText(extension, "BR", true))
			return "BROTLI";
		else if (StringUtils.equalsText(extension, "BZ2", true))
			return "BZIP2";
		else if (StringUtils.equalsText(extension, "ZST", true))
			return "ZSTD";
		else if (StringUtils.equalsText(extension, "ZZ", true))
			return "DEFLATE";

		return "NONE";
	}

	/**
	 * Parses the stage name and formats its catalog, schema and name back into a quoted, qualified
	 * form for use after @.
	 */
	private static String qualifiedStageName(String stageName) throws Exception {
		SnowflakeWriter queryUtils = new SnowflakeWriter();
		FromSource source = StageNameParser.parse(new TokenParser(stageName));

		return queryUtils.formatTableName(new FromSource(source.getCatalog(), source.getSchema(), source.getName()));
	}

}
