/*
 * Loads an in-memory table into a target table through a temporary stage: execute creates the
 * stage, asks the query endpoint for the stage location, credentials and encryption material,
 * writes every row as CSV into parts, uploads the parts concurrently to Azure or S3, then runs the
 * configured SQL against the stage path. addRow collects rows into results; createTempStage and
 * finishUpload read them after their execute calls, and runUpload clears the list between steps. A
 * semaphore caps parts in flight at MaxThreads; each started job is recorded in pendingTasks under
 * lock, and handleRequest counts reports so the upload loop knows when every part has finished.
 * Per-part failures are collected and logged, not thrown.
 */
package SolnoFen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUploader extends SnowflakeRestClient implements RowSink, RequestHandler, Operation {
    /**
     * Filled by requestStageInfo; the part upload methods and finishUpload read its location,
     * credentials and stage path.
     */
    private StageInfo stageInfo = null;
    private int maxThreads = 0;
    /**
     * Statement run last in finishUpload, with the stage path passed alongside it.
     */
    private String sqlText = "";
    /**
     * Started upload jobs keyed by the iterator id sent with each part; handleRequest counts a
     * report only when its id is a key here, and abortPending finishes and clears them.
     */
    private Hashtable<Integer, UploadJob> pendingTasks;
    /**
     * Next part id, starting at 1; it advances only when a job starts, so after a failed start the
     * next part reuses the id.
     */
    private int iteratorId;
    /**
     * Created in runUpload with MaxThreads permits; each part takes one and handleRequest gives it
     * back when the part reports, or it is given back at once if the part's job fails to start.
     */
    private Semaphore semaphore;
    /**
     * Guards errors, pendingTasks and iteratorId, and the upload loops wait on it with 20 ms
     * timeouts.
     */
    private Object lock;
    /**
     * Parts that reported back or failed to start; the upload loops stop waiting once it reaches the
     * part count.
     */
    private AtomicInteger completedCount;
    /**
     * Per-part failures; runUpload logs each one after the upload instead of throwing.
     */
    private Vector<CoreException> errors;
    /**
     * Created in each runUpload and handed to every UploadJob.start.
     */
    private UploadThrottler throttler;
    private Vector<JsonNode> results = new Vector();
    /**
     * 20 MB (20 × 1024 × 1024), the same figure getPartSize uses as the Azure default.
     */
    private static final int AZURE_PART_LIMIT = 20971520;
    /**
     * 10 MB (10 × 1024 × 1024), the S3 default and floor in getPartSize.
     */
    private static final int S3_PART_LIMIT = 10485760;
    /**
     * Field separator and row terminator written by writeRow.
     */
    private static final byte[] COMMA_BYTES = new byte[]{44};
    private static final byte[] NEWLINE_BYTES = new byte[]{10};
    /**
     * These patterns match the date, time and timestamp formats in the stage's file_format.
     */
    protected static final String DATE_FORMAT2 = "YYYY-MM-DD";
    protected static final String TIME_FORMAT2 = "HH24:MI:SS";
    protected static final String TIMESTAMP_FORMAT2 = "YYYY-MM-DD HH24:MI:SSTZH:TZM";
    /**
     * Same text createTempStage formats, with {0} the generated stage name.
     */
    private static final String CREATE_STAGE_SQL2 = "CREATE TEMPORARY STAGE {0} file_format=( type=csv date_format='YYYY-MM-DD' time_format='HH24:MI:SS' timestamp_format='YYYY-MM-DD HH24:MI:SSTZH:TZM' field_optionally_enclosed_by='\\\"')";

    /**
     * semaphore stays null until runUpload creates it.
     */
    public FileUploader() {
        this.pendingTasks = new Hashtable();
        this.iteratorId = 1;
        this.semaphore = null;
        this.lock = new Object();
        this.completedCount = new AtomicInteger(0);
        this.errors = new Vector();
    }

    @Override
    public void addRow(JsonNode row) throws CoreException {
        this.results.add(row);
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException {
        // init runs before runUpload reads any connection parameter.
        this.init(request);
        this.runUpload();
    }

    @Override
    public void handleRequest(JsonNode row) throws CoreException {
        // The id falls back to -1 when unreadable, which never matches because recorded ids start
        // at 1.
        int id = StringUtils.toInt(row.getString("_uploaditeratorid"), -1);
        if (!StringUtils.isEmpty(row.getString("_uploadpendingerror"))) {

            synchronized(this.lock) {
                this.errors.add(new CoreException("Upload", row.getString("_uploadpendingerror")));
            }
        }

        // A finished part frees a slot for the next one (under the lock its job is recorded with)
        synchronized(this.lock) {
        // A part counts as completed even when its report carried an error, so the loop's count
        // still reaches the part total.
        if (this.pendingTasks.containsKey(id)) {
            this.completedCount.incrementAndGet();
            this.semaphore.release();
        }
        }

    }

    /**
     * Steps run in a fixed order: stage creation, stage info, row upload, error logging, final
     * SQL; parts need the stage info, and finishUpload needs stageInfo.stagePath.
     */
    private void runUpload() throws CoreException {
        this.sqlText = this.connectionConfig.getParameter("sqltext");
        String folderPath = this.connectionConfig.getParameter("uploadfolderpath");
        // 1 is passed as toInt's fallback; MaxThreads must be at least 1, because with 0 permits
        // tryAcquire never succeeds and the upload loop never ends. The fair semaphore grants
        // permits in request order.
        this.maxThreads = StringUtils.toInt(this.connectionConfig.getParameter("MaxThreads"), 1);
        this.semaphore = new Semaphore(this.maxThreads, true);
        this.throttler = new UploadThrottler(this);
        String tableName = this.connectionConfig.getParameter("_uploadtablename");

        try {
            // Cleared before each step so each check reads only rows produced by its own call.
            this.results.clear();
            String stageName = this.createTempStage();
            this.results.clear();
            this.stageInfo = this.requestStageInfo(folderPath, stageName);
            this.results.clear();
            // Any location type other than AZURE, case ignored, takes the S3 path.
            if (StringUtils.equalsIgnoreCase(this.stageInfo.locationType, "AZURE")) {
                this.uploadAzure(tableName);
            } else {
                this.uploadS3(tableName);
            }

            // Errors are only logged at level 1; the upload still goes on to finishUpload.
            for(int i = 0; i < this.errors.size(); ++i) {
                CoreException err = this.errors.get(i);
                Logger.getLogger(this.logFile).log(1, StringUtils.formatMessage("Uploading the data from '{0}' failed. Exception: '{1}'", new Object[]{tableName, StringUtils.getMessage(err)}));
            }

            this.results.clear();
            this.finishUpload();

        } catch (Exception e) {
            // Every failure, a CoreException included, is rewrapped with its message.
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);

        }
    }

    private String createTempStage() throws CoreException {
        JsonNode payload = HttpClientFactory.createPayload();
        // Each request starts from the connection settings copied into a fresh payload.
        StringUtils.copyValues(this.settings, payload, false);
        // A random UUID with dashes turned into underscores gives a name unique to this upload.
        String stageName = "SYSTEM$BIND_" + StringUtils.replace(UUID.randomUUID().toString(), "-", "_");
        payload.setString("sqltext", StringUtils.format("CREATE TEMPORARY STAGE {0} file_format=( type=csv date_format='YYYY-MM-DD' time_format='HH24:MI:SS' timestamp_format='YYYY-MM-DD HH24:MI:SSTZH:TZM' field_optionally_enclosed_by='\\\"')", new String[]{stageName}));
        ((CommandExecutor)this.connectionConfig).execute(new AsyncQueryResults(), payload, this);
        for(int i = 0; i < this.results.size(); ++i) {
            JsonNode row = this.results.get(i);
            // Schema rows are skipped; any other row without "successfully created" in its status
            // aborts with its message, and no rows at all counts as success.
            if (!StringUtils.toBoolean(row.getString("@isschema"), false) && (row.getString("status").indexOf("successfully created") < 0)) {
                throw new CoreException("CoreException", row.getString("message"));
            }
        }

        return stageName;
    }

    /**
     * Posts a PUT statement for the files under folderPath straight to the query-request endpoint;
     * the JSON reply is parsed by applyQueryText into the stage location, credentials and
     * encryption material.
     */
    private StageInfo requestStageInfo(String folderPath, String stageName) throws CoreException {
        JsonNode payload = HttpClientFactory.createPayload();
        StringUtils.copyValues(this.settings, payload, false);
        String sessionToken = UUID.randomUUID().toString();
        // A random token under the stage name gives this upload its own folder, e.g.
        // @SYSTEM$BIND_x/ followed by a UUID.
        String stagePath = "@" + stageName + "/" + sessionToken;
        // The source pattern is folderPath followed by *; backslashes are replaced across the
        // whole formatted statement.
        payload.setString("sqltext", StringUtils.replace(StringUtils.format("PUT 'file://{0}*' '{1}' overwrite=true auto_compress=false source_compression=gzip", new String[]{folderPath, stagePath}), "\\", "\\\\\\\\"));
        StringBuilder url = new StringBuilder();
        String baseUrl = this.settings.getString("url");
        // Adds a missing trailing slash, so base "x" and "x/" both lead to
        // "x/queries/v1/query-request?requestId=" plus a UUID; an empty url throws at charAt.
        if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
            baseUrl = baseUrl + "/";
        }

        url.append(baseUrl).append("queries/v1/query-request").append("?");
        url.append("requestId=").append(UUID.randomUUID().toString());
        String body = toJsonObject(this.buildQueryBody(payload));
        StageInfo result = this.applyQueryText(this.sendJsonRequest(url.toString(), body, this.settings.getString("_persist_sessiontoken")));
        // Set here because applyQueryText builds StageInfo only from the reply.
        result.stagePath = stagePath;
        return result;
    }

    /**
     * Runs the configured SQL with the stage path, copies the first non-schema reply row into the
     * connection's result row and commits it; with no such row the result row is committed without
     * that copy.
     */
    private void finishUpload() throws CoreException {
        JsonNode payload = HttpClientFactory.createPayload();
        StringUtils.copyValues(this.settings, payload, false);
        payload.setString("sqltext", this.sqlText);
        payload.setString("stagepath", this.stageInfo.stagePath);
        ((CommandExecutor)this.connectionConfig).execute(new AsyncQueryResults(), payload, this);
        JsonNode responsePayload = this.connectionConfig.getResultRow();

        for(int i = 0; i < this.results.size(); ++i) {
            JsonNode row = this.results.get(i);
            if (!StringUtils.toBoolean(row.getString("@isschema"), false)) {
                StringUtils.copyValues(row, responsePayload, false);
                break;
            }
        }

        this.connectionConfig.commitResult();
    }

    /**
     * Parses the reply leniently; a false or unreadable success flag throws with the reply's
     * message.
     */
    private StageInfo applyQueryText(String json) throws CoreException {
        JsonPathReader parser = new JsonPathReader();
        parser.load(json);
        parser.setLenient(true);
        parser.parse();
        parser.select("/json/success");
        if (!StringUtils.toBoolean(parser.getText(), false)) {
            parser.select("/json/message");
            throw new CoreException("CoreException", parser.getText());
        } else {
            StageInfo result = new StageInfo();
            parser.select("/json/data/encryptionMaterial");

            int i;
            String key;
            String value;
            // Pairs with an empty name or value are left out, here and for the credentials below.
            for(i = 0; i < parser.getCount(); ++i) {
                key = parser.getName(i);
                value = StringUtils.normalize(parser.getValue(i), true);
                if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                    result.encryptionMaterial.put(key, value);
                }
            }

            parser.select("/json/data/stageInfo/location");
            result.location = StringUtils.normalize(parser.getText(), true);
            parser.select("/json/data/stageInfo/locationType");
            result.locationType = StringUtils.normalize(parser.getText(), true);
            parser.select("/json/data/stageInfo/region");
            result.region = StringUtils.normalize(parser.getText(), true);
            parser.select("/json/data/stageInfo/storageAccount");
            result.storageAccount = StringUtils.normalize(parser.getText(), true);
            parser.select("/json/data/stageInfo/endPoint");
            result.endPoint = StringUtils.normalize(parser.getText(), true);
            parser.select("/json/data/stageInfo/creds");

            for(i = 0; i < parser.getCount(); ++i) {
                key = parser.getName(i);
                value = StringUtils.normalize(parser.getValue(i), true);
                if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                    result.credentials.put(key, value);
                }
            }

            // Outside Azure the location is "bucket/path"
            String path = result.location;
            // "bucket/a/b" gives location "bucket" and resourcePath "a/b", a bare "bucket" gives
            // resourcePath "", and Azure keeps the full location in both.
            if (StringUtils.equalsIgnoreCase(result.locationType, "AZURE")) {
                result.resourcePath = path;
            } else if (path.contains("/")) {
                result.resourcePath = path.substring(path.indexOf("/") + 1);
                result.location = path.substring(0, path.indexOf("/"));
            } else {
                result.resourcePath = "";
                result.location = path;
            }

            return result;
        }
    }

    /**
     * finish is called once after the last row, before the caller reads the part count.
     */
    private void writeRows(int colCount, ResultMetadata reader, boolean[] isTimestamp, String[] columnTypes, StageChunkWriter buffer) throws CoreException {
        while(reader.next()) {
            this.writeRow(colCount, reader, isTimestamp, columnTypes, buffer);
        }

        buffer.finish();
    }

    /**
     * Serializes every row into parts first, then hands out one part per permit; the 20 ms
     * tryAcquire lets the loop keep polling instead of blocking.
     */
    private void uploadAzure(String tableName) throws Exception {
        String memoryTableName = this.connectionConfig.getParameter("_uploadmemorytablename");
        // One type per column from the _uploadcolumntype list; columns that isDateTimeType accepts
        // are reformatted in writeRow.
        int columnCount = this.connectionConfig.getCount("_uploadcolumntype");
        String[] columnTypes = new String[columnCount];
        boolean[] isDateTime = new boolean[columnCount];

        for(int i = 0; i < columnCount; ++i) {
            columnTypes[i] = this.connectionConfig.getParameterAt("_uploadcolumntype", i);
            isDateTime[i] = this.isDateTimeType(columnTypes[i]);
        }

        Connection2 connection = (Connection2)this.connectionConfig.getAttribute("connection");
        int irealpartsize = this.getPartSize(this.stageInfo.locationType, connection);
        StageChunkWriter buffer = new StageChunkWriter(irealpartsize, connection);
        ResultMetadata resultReader = connection.getResultWriter().describe(new FromSource(memoryTableName));
        this.writeRows(columnCount, resultReader, isDateTime, columnTypes, buffer);
        // Fixed once all rows are written; the finish check compares completed reports against it.
        int totalParts = buffer.getPartCount();

        while(true) {
            if (!this.semaphore.tryAcquire(20L, TimeUnit.MILLISECONDS)) {
                continue;
            }

            ByteStreamBuffer chunkData = buffer.nextChunk();
            if (chunkData == null) {

                // All parts handed out; wait until every one has reported back
                while (true) {
                    synchronized (this.lock) {
                        this.lock.wait(20L);
                    }
                    // Failed starts are counted too, so the loop also ends when some parts never
                    // got a job; abortPending then finishes any job still running.
                    if (this.completedCount.get() >= totalParts) {
                        this.abortPending();
                        return;
                    }
                }

            }

            // The permit just taken stays with this part until its report or a failed start
            // releases it.
            this.uploadAzurePart(tableName, chunkData);
        }
    }

    /**
     * Same flow as uploadAzure, with each part sent by uploadS3Part.
     */
    private void uploadS3(String tableName) throws Exception {
        String memoryTableName = this.connectionConfig.getParameter("_uploadmemorytablename");
        int columnCount = this.connectionConfig.getCount("_uploadcolumntype");
        String[] columnTypes = new String[columnCount];
        boolean[] isDateTime = new boolean[columnCount];

        for(int i = 0; i < columnCount; ++i) {
            columnTypes[i] = this.connectionConfig.getParameterAt("_uploadcolumntype", i);
            isDateTime[i] = this.isDateTimeType(columnTypes[i]);
        }

        Connection2 connection = (Connection2)this.connectionConfig.getAttribute("connection");
        int irealpartsize = this.getPartSize(this.stageInfo.locationType, connection);
        StageChunkWriter buffer = new StageChunkWriter(irealpartsize, connection);
        ResultMetadata resultReader = connection.getResultWriter().describe(new FromSource(memoryTableName));
        this.writeRows(columnCount, resultReader, isDateTime, columnTypes, buffer);
        int totalParts = buffer.getPartCount();

        while (true) {
            if (this.semaphore.tryAcquire(20L, TimeUnit.MILLISECONDS)) {
                ByteStreamBuffer chunkData = buffer.nextChunk();

                if (chunkData == null) {

                    // All parts handed out; wait until every one has reported back
                    while (true) {
                        synchronized (this.lock) {
                            this.lock.wait(20L);
                        }

                        if (this.completedCount.get() >= totalParts) {
                            this.abortPending();
                            return;
                        }
                    }
                }

                this.uploadS3Part(tableName, chunkData);
            }
        }
    }

    // S3 parts are never smaller than 10 MB
    private int getPartSize(String locationType, Connection2 connection) {
        int irealpartsize = 0;
        // Types match ignoring case and any type other than s3 or azure gives 0; an
        // AWSPARTSLIMITATION of 5 MB is raised to 10 MB.
        if (StringUtils.equalsIgnoreCase(locationType, "s3")) {
            irealpartsize = connection.getInt("AWSPARTSLIMITATION", 10485760);
            if (irealpartsize < 10485760) {
                irealpartsize = 10485760;
            }
        } else if (StringUtils.equalsIgnoreCase(locationType, "azure")) {
            // The Azure setting is used as given, with no floor.
            irealpartsize = connection.getInt("AZUREPARTSLIMITATION", 20971520);
        }

        return irealpartsize;
    }

    /**
     * Builds one part's payload from the connection settings, target table, S3 bucket, region,
     * endpoint and path, temporary credentials and encryption material, tagged with the current
     * iteratorId so handleRequest can match the report.
     */
    private void uploadS3Part(String tableName, ByteStreamBuffer chunkData) throws Exception {
        JsonNode payload = this.connectionConfig.getResultRow();
        StringUtils.copyValues(this.settings, payload, false);
        payload.setString("_s3uploadtablename", tableName);
        payload.setString("_storagetype", "aws");
        payload.setString("_uploaditeratorid", StringUtils.fromInt(this.iteratorId));
        payload.setString("_s3region", this.stageInfo.region);
        payload.setString("_s3resourcepath", this.stageInfo.resourcePath);
        // stageInfo.location holds only the part before the first slash, as applyQueryText split
        // it.
        payload.setString("_s3bucket", this.stageInfo.location);
        payload.setString("_s3endpoint", this.stageInfo.endPoint);
        payload.setString("_s3accesskey", this.stageInfo.credentials.get("AWS_ID"));
        payload.setString("_s3secretkey", this.stageInfo.credentials.get("AWS_SECRET_KEY"));
        payload.setString("_s3securitytoken", this.stageInfo.credentials.get("AWS_TOKEN"));
        payload.setString("_querystagesmkid", this.stageInfo.encryptionMaterial.get("smkId"));
        payload.setString("_querystagequeryid", this.stageInfo.encryptionMaterial.get("queryId"));
        payload.setString("_querytagemasterkey", this.stageInfo.encryptionMaterial.get("queryStageMasterKey"));
        Hashtable properties = new Hashtable();
        UploadTask uploadTask = new UploadTask();
        uploadTask.setProgress(chunkData);
        // Start and record happen under one lock, so handleRequest cannot see a report before its
        // id is in pendingTasks; a failed start counts as completed and frees its permit so the
        // loops neither stall nor wait for it.
        synchronized(this.lock) {
        UploadJob job = UploadJob.start((CommandExecutor)this.connectionConfig, uploadTask, payload, properties, this.throttler, true);
        if (job != null) {
            this.pendingTasks.put(this.iteratorId, job);
            ++this.iteratorId;
        } else {
            this.errors.add(new CoreException("Upload", "An upload job failed to start for a part."));
            this.completedCount.incrementAndGet();
            this.semaphore.release();
        }
        }

    }

    /**
     * Azure counterpart of uploadS3Part, using the endpoint, storage account and SAS token, with
     * the full location as the resource path.
     */
    private void uploadAzurePart(String tableName, ByteStreamBuffer chunkData) throws Exception {
        JsonNode payload = this.connectionConfig.getResultRow();
        StringUtils.copyValues(this.settings, payload, false);
        payload.setString("_uploadtablename", tableName);
        payload.setString("_storagetype", "azure");
        payload.setString("_azureendpoint", this.stageInfo.endPoint);
        payload.setString("_uploaditeratorid", StringUtils.fromInt(this.iteratorId));
        payload.setString("_querystagesmkid", this.stageInfo.encryptionMaterial.get("smkId"));
        payload.setString("_azurestorageaccount", this.stageInfo.storageAccount);
        payload.setString("_querystagequeryid", this.stageInfo.encryptionMaterial.get("queryId"));
        payload.setString("_azureresourcepath", this.stageInfo.location);
        payload.setString("_azuresastoken", this.stageInfo.credentials.get("AZURE_SAS_TOKEN"));
        payload.setString("_querytagemasterkey", this.stageInfo.encryptionMaterial.get("queryStageMasterKey"));
        Hashtable properties = new Hashtable();
        UploadTask uploadTask = new UploadTask();
        uploadTask.setProgress(chunkData);
        synchronized(this.lock) {
        UploadJob job = UploadJob.start((CommandExecutor)this.connectionConfig, uploadTask, payload, properties, this.throttler, true);
        if (job != null) {
            this.pendingTasks.put(this.iteratorId, job);
            ++this.iteratorId;
        } else {
            this.errors.add(new CoreException("Upload", "An upload job failed to start for a part."));
            this.completedCount.incrementAndGet();
            this.semaphore.release();
        }
        }

    }

    /**
     * Runs once every part has counted as completed: any job not yet done is finished with no
     * exception, the map is emptied, and the method returns after one pass.
     */
    private void abortPending() {
        Enumeration keys = this.pendingTasks.keys();

        while(true) {
            while(keys.hasMoreElements()) {
                int key = (Integer)keys.nextElement();
                UploadJob job = this.pendingTasks.get(key);
                if (!job.isDone()) {
                    job.finish((CoreException)null);
                }
            }

            this.pendingTasks.clear();
            return;
        }
    }

    /**
     * Writes one CSV line: each column's escaped text with commas between, then the newline, the
     * only write that passes true.
     */
    private void writeRow(int colCount, ResultMetadata reader, boolean[] isTimestamp, String[] columnTypes, StageChunkWriter buffer) throws CoreException {
        for(int i = 0; i < colCount; ++i) {
            String txt;
            if (StringUtils.equalsIgnoreCase(columnTypes[i], "binary")) {
                // Binary values are read in 1 KB blocks and written encoded
                byte[] buff = null;
                int cursize = 0;
                ByteStreamBuffer bb = new ByteStreamBuffer();

                while(true) {
                    int readLen = 0;
                    buff = new byte[1024];
                    readLen = reader.readBytes(i, buff, 0, buff.length);
                    // A read of 0 or less ends the value; the collected bytes are encoded and
                    // mapped one char per byte through ISO-8859-1, and an empty value encodes zero
                    // bytes.
                    if (readLen <= 0) {
                        txt = StringUtils.newString(StringUtils.encodeBinary(bb.getBytes(0, cursize), false), "ISO8859-1" );
                        break;
                    }

                    cursize += readLen;
                    bb.append(buff, 0, readLen);
                }
            } else {
                txt = reader.getString(i);
                if (isTimestamp[i]) {
                    // An empty date or time becomes null and so an empty unquoted field, unlike an
                    // empty string, which escapeCsv quotes.
                    if (StringUtils.isEmpty(txt)) {
                        txt = null;
                    } else {
                        DateTimeValue value = DateTimeValue.parse(txt);
                        // Any flagged type other than date or time takes the timestamp pattern
                        // with a zone.
                        if (StringUtils.equalsIgnoreCase(columnTypes[i], "date")) {
                            txt = value.format("yyyy-MM-dd");
                        } else if (StringUtils.equalsIgnoreCase(columnTypes[i], "time")) {
                            txt = value.format("HH:mm:ss");
                        } else {
                            txt = value.format("yyyy-MM-dd HH:mm:sszzz");
                        }
                    }
                }
            }

            buffer.write(StringUtils.toBytes(this.escapeCsv(txt)), false);
            if (i + 1 < colCount) {
                buffer.write(COMMA_BYTES, false);
            }
        }

        buffer.write(NEWLINE_BYTES, true);
    }

    // Null becomes an empty field, an empty string a quoted one; quotes are doubled
    private String escapeCsv(String value) {
        if (value == null) {
            return "";
        } else if (value.length() == 0) {
            return "\"\"";
        } else if (value.indexOf(34) >= 0 || value.indexOf(10) >= 0 || value.indexOf(44) >= 0 || value.indexOf(92) >= 0) {
            value = value.replaceAll("\"", "\"\"");
            value = '"' + value + '"';
        }

        return value;
    }
}
