/*
 * Runs stage file transfers over HTTP for one connection. Bulk loads push each buffered request
 * entry and then copy it into a table; downloads fetch files named by the service; uploads send
 * local files that match a path pattern. Downloads and uploads first post the command text as a
 * query request, and parseStageResponse fills the shared StageInfo with locations, presigned URLs
 * and encryption material that later steps read by position. Each downloaded or uploaded file adds
 * one row to resultRows. That list is only ever appended to, so rows from earlier calls on the
 * same instance also appear in later results.
 */
package SolnoFen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

class FileTransferStatement extends StageCommand {
    /**
     * Refilled by parseStageResponse on each download or upload; downloadFile, executeOne and
     * uploadOne read its arrays by position.
     */
    private StageInfo agent;
    private Connection2 connection;
    private List<String[]> resultRows;

    public FileTransferStatement(StageInfo agent, Connection2 connection) {
        this.agent = agent;
        this.connection = connection;
        this.resultRows = new ArrayList<>();
    }

    @Override
    public int transfer(String path, Statement spec, String[] columns) throws Exception {
        int count = this.requestEntries.size();
        int total = 0;

        for(int i = 0; i < count; ++i) {
            RequestEntry entry = this.requestEntries.get(i);
            total += this.executeOne(i, path, columns, spec, entry);
        }

        return total;
    }

    @Override
    public ResultSource executeDownload(GetCommand command) throws Exception {
        String localPath = StringUtils.normalizePath(command.getLocalPath(), false);
        String baseUrl = this.connection.getProperty("url");
        // Adds a single trailing slash so the query path appends cleanly, e.g. a url of "x"
        // becomes "x/". An empty url property makes charAt throw.
        if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
            baseUrl = baseUrl + "/";
        }

        String sourcePath = command.getSourcePath();
        String parent = StringUtils.parentDir(sourcePath);
        // The parent directory of sourcePath is created before any request.
        if (!StringUtils.exists(parent)) {
            StringUtils.mkdirs(parent);
        }

        StringBuilder url = new StringBuilder();
        url.append(baseUrl).append("queries/v1/query-request").append("?");
        // A new random requestId is generated for every call.
        url.append("requestId=").append(UUID.randomUUID().toString());
        String body = SqlUtil.buildJsonBody(SqlUtil.buildRequestParams(StringUtils.quoteString(command.getSql(), false), null, SqlUtil.isHttpTestMode(this.connection)));
        // Must run before the loop, because it sets sourceLocations, presignedUrls and
        // encryptionMaterials, and the file count is taken from sourceLocations.
        parseStageResponse(SqlUtil.postRequest(url.toString(), body, "application/json", this.connection), this.agent);
        int fileCount = this.agent.sourceLocations.length;

        for(int i = 0; i < fileCount; ++i) {
            this.downloadFile(i, localPath);
        }

        return new ListResultSource(resultHeaders, this.resultRows);
    }

    @Override
    public ResultSource executeUpload(PutCommand command) throws Exception {
        String[] files;
        String sourcePath = command.getSourcePath();
        // A blank path and a pattern that matches no files both fail with the same message.
        if (StringUtils.isBlank(sourcePath)) {
            throw new CoreException("CoreException", "No files to upload.");
        } else {
            if (sourcePath.charAt(0) == '~') {
                String home = System.getProperty("user.home");
                sourcePath = home + sourcePath.substring(1);
            }

            String dir = StringUtils.parentDir(sourcePath);
            // The pattern is the text after the directory and one separator character, so when
            // parentDir returns "/tmp" for "/tmp/a*.csv", the pattern is "a*.csv".
            String pattern = sourcePath.substring(dir.length() + 1);
            files = StringUtils.listMatches(dir, pattern, true);
            if (files.length == 0) {
                throw new CoreException("CoreException", "No files to upload.");
            } else {
                int count = files.length;

                for(int i = 0; i < count; ++i) {
                    String file = files[i];
                    // Each file gets its own request node with the connection headers, because
                    // uploadOne writes that file's encryption headers into the node.
                    JsonNode request = HttpClientFactory.create();
                    RequestHeaderConfigurer.configure(request, this.connection);
                    String[] row = this.uploadOne(file, request, command);
                    this.resultRows.add(row);
                }

                return new ListResultSource(transferHeaders, this.resultRows);
            }
        }
    }

    /**
     * Fetches the file at position index from its presigned URL, decrypts it when the response
     * carries encryption metadata, writes it under targetDir and appends one result row.
     */
    private void downloadFile(int index, String targetDir) throws Exception {
        JsonNode request = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(request, this.connection);
        request.setString("url", this.agent.presignedUrls[index]);
        HttpRequestContext context = new HttpRequestContext(request);
        context.setBufferSize(this.connection.getInt("HttpInBufferSize", 0));
        String masterKey = null;
        // The master key is read only when materials exist for this index; otherwise it stays
        // null.
        if (this.agent.encryptionMaterials != null && index < this.agent.encryptionMaterials.length) {
            Hashtable info = this.agent.encryptionMaterials[index];
            if (info.containsKey("queryStageMasterKey")) {
                masterKey = (String)info.get("queryStageMasterKey");
            }
        }

        ByteStreamBuffer buffer = null;
        HttpExecutor executor = new HttpExecutor();
        HttpRequestBuilder builder = new HttpRequestBuilder(context, false);

        try {
            buffer = new ByteStreamBuffer(executor.execute(builder, "GET"));
        } finally {
            builder.release();
        }

        String encryptionData = null;
        Hashtable headers = builder.getResponseHeaders();
        Enumeration keys = headers.keys();

        // Header names are matched without regard to case; if several match, the last one
        // enumerated wins.
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            if (StringUtils.equalsIgnoreCase(key, "x-goog-meta-encryptiondata")) {
                encryptionData = (String)headers.get(key);
            }
        }

        EncryptionMaterials decryptor = null;
        // Decryption happens only when that header is present and non-blank. It uses the master
        // key found above, which may be null.
        if (!StringUtils.isBlank(encryptionData)) {
            JsonPathReader reader = new JsonPathReader();
            reader.setPath(encryptionData);
            reader.setOption("StringProcessingOptions=3");
            reader.setEnabled(true);
            reader.init();
            decryptor = new EncryptionMaterials(masterKey, reader);
        }

        if (decryptor != null) {
            buffer = decryptor.decrypt(buffer);
        }

        // The size is taken after decryption, so it reports the bytes written to disk.
        int size = buffer.size();
        String target = StringUtils.resolveTarget(targetDir, this.agent.sourceLocations[index]);
        // Any location that resolves outside targetDir, such as one starting with "../", is
        // rejected before anything is written.
        if (!isWithinDir(targetDir, target)) {
            throw new CoreException("CoreException", "Invalid file name: " + this.agent.sourceLocations[index]);
        }

        String targetParent = StringUtils.parentDir(target);
        if (!StringUtils.exists(targetParent)) {
            StringUtils.mkdirs(targetParent);
        }

        FileAccess.writeFile(FileProviders.DEFAULT, buffer.getStream(), target, 2, false, 0, buffer.size());
        // Cells are placed by header name, so the order of resultHeaders decides the column order.
        String[] row = new String[this.resultHeaders.length];
        setMappedValue("File", this.agent.sourceLocations[index], this.resultHeaders, row);
        setMappedValue("Size", StringUtils.formatIntSize(size), this.resultHeaders, row);
        setMappedValue("Status", "DOWNLOADED", this.resultHeaders, row);
        setMappedValue("Encryption", decryptor == null ? "NONE" : "Decrypted", this.resultHeaders, row);
        setMappedValue("Message", "", this.resultHeaders, row);
        this.resultRows.add(row);
    }
    
    /**
     * Compares canonical paths. The separator added to base stops "/out" from matching
     * "/outside/f", while a path equal to base still matches. A null baseDir is treated as the
     * current directory.
     */
    private static boolean isWithinDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
        String resolved = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return resolved.equals(base) || resolved.startsWith(prefix);
    }

    /**
     * Puts one request entry's buffer to the presigned URL, runs a copy into the table from the
     * stage location, and returns the sum of rows_loaded over result rows that name a file.
     */
    private int executeOne(int index, String path, String[] columns, Statement spec, RequestEntry entry) throws Exception {
        String location = this.startTransfer(spec, this.agent, this.connection);
        JsonNode request = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(request, this.connection);
        // Materials are read at the entry's index, so when the array is present it needs an
        // element for every entry.
        if (this.agent.encryptionMaterials != null) {
            Hashtable info = this.agent.encryptionMaterials[index];
            if (info.containsKey("smkId")) {
                request.setString("_querystagesmkid", (String)info.get("smkId"));
            }

            if (info.containsKey("queryId")) {
                request.setString("_querystagequeryid", (String)info.get("queryId"));
            }

            if (info.containsKey("queryStageMasterKey")) {
                request.setString("_querytagemasterkey", (String)info.get("queryStageMasterKey"));
            }
        }

        request.setString("_gcppresignedurl", this.agent.presignedUrl);
        S3Requests.putGcsObject(request, entry.buffer);
        int rowsLoaded = 0;
        List loadedFiles = new ArrayList();

        try {
            JsonChunkResultSet results = this.buildCopyInto(this.agent.stageName, location, columns, Statement.fromSql(path).getQuery(), this.connection);

            while(results.isLastChunk()) {
                String file = (String)results.getObjectByName("file", Types.VARCHAR);
                // Rows without a file name add nothing to the count or to the purge list.
                if (!StringUtils.isBlank(file)) {
                    loadedFiles.add(file);
                    rowsLoaded += ((Integer)results.getObjectByName("rows_loaded", Types.INTEGER)).intValue();
                }
            }

            return rowsLoaded;
        } finally {
            // Purging runs even when the copy fails, but only for the files collected so far. With
            // purgeFiles off, nothing is removed.
            if (this.agent.properties.purgeFiles) {
                for(int i = 0; i < loadedFiles.size(); ++i) {
                    this.removeFiles((String)loadedFiles.get(i), this.agent, this.connection);
                }
            }

        }
    }

    /**
     * Posts a PUT command for one file, uploads its bytes to the presigned URL (gzip-compressed
     * when chosen) and returns that file's result row.
     */
    private String[] uploadOne(String file, JsonNode request, PutCommand command) throws Exception {
        String putCommand = command.buildPutCommand(file);
        String baseUrl = this.connection.getProperty("url");
        if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
            baseUrl = baseUrl + "/";
        }

        StringBuilder url = new StringBuilder();
        url.append(baseUrl).append("queries/v1/query-request").append("?");
        url.append("requestId=").append(UUID.randomUUID().toString());
        String body = SqlUtil.buildJsonBody(SqlUtil.buildRequestParams(StringUtils.quoteString(putCommand, false), null, SqlUtil.isHttpTestMode(this.connection)));
        parseStageResponse(SqlUtil.postRequest(url.toString(), body, "application/json", this.connection), this.agent);
        // Encryption headers are set only when exactly one set of materials came back for this
        // file.
        if (this.agent.encryptionMaterials != null && this.agent.encryptionMaterials.length == 1) {
            Hashtable info = this.agent.encryptionMaterials[0];
            if (info.containsKey("smkId")) {
                request.setString("_querystagesmkid", (String)info.get("smkId"));
            }

            if (info.containsKey("queryId")) {
                request.setString("_querystagequeryid", (String)info.get("queryId"));
            }

            if (info.containsKey("queryStageMasterKey")) {
                request.setString("_querytagemasterkey", (String)info.get("queryStageMasterKey"));
            }
        }

        request.setString("_gcppresignedurl", this.agent.presignedUrl);
        String[] row = new String[transferHeaders.length];
        String targetSuffix = null;
        ByteStreamBuffer buffer = null;
        String targetCompression = null;
        String fileName = StringUtils.fileName(file);
        long sourceSize = 0L;
        boolean compress = true;
        String sourceCompression = command.getSourceCompression();
        // Compression is skipped in three cases: auto-compress is off, isCompressed reports the
        // file as compressed, or an explicit source compression other than AUTO_DETECT is given.
        // In the last case that value becomes the target compression.
        if (!command.isAutoCompress()) {
            compress = false;
        } else if (this.isCompressed(file)) {
            compress = false;
        } else if (!StringUtils.isBlank(sourceCompression) && !StringUtils.equalsIgnoreCase(sourceCompression, "AUTO_DETECT")) {
            targetCompression = sourceCompression;
            compress = false;
        }

        // Example: for "data.csv" with auto-compress on and no source compression, the file is
        // gzipped, sourceSize is its size on disk, and the target is "data.csv.gz" with
        // compression GZIP.
        if (compress) {
            sourceSize = StringUtils.fileSize(file);
            InputStream stream = FileAccess.openInputStream(FileProviders.DEFAULT, file, 2);
            buffer = new ByteStreamBuffer(this.compressToBytes(fileName, stream));
            targetSuffix = ".gz";
            targetCompression = "GZIP";
        } else {
            // A file already counted as compressed reports its own compression as the target,
            // replacing any explicit value set above.
            if (this.isCompressed(file)) {
                targetCompression = this.compressionName(file);
            }

            byte[] data = FileAccess.readAllBytes(FileProviders.DEFAULT, file, 2);
            sourceSize = (long)data.length;
            buffer = new ByteStreamBuffer(data);
        }

        S3Requests.putGcsObject(request, buffer);
        int targetSize = buffer.size();
        // For the reported source compression, a blank value becomes NONE and AUTO_DETECT becomes
        // the detected name.
        if (StringUtils.isBlank(sourceCompression)) {
            sourceCompression = "NONE";
        } else if (StringUtils.equalsIgnoreCase(sourceCompression, "AUTO_DETECT")) {
            sourceCompression = this.compressionName(file);
        }

        String targetName = fileName;
        if (!StringUtils.isBlank(targetSuffix)) {
            targetName = fileName + targetSuffix;
        }

        setMappedValue("Source", fileName, transferHeaders, row);
        setMappedValue("SourceSize", StringUtils.formatSize(sourceSize), transferHeaders, row);
        setMappedValue("Target", targetName, transferHeaders, row);
        setMappedValue("SourceCompression", sourceCompression, transferHeaders, row);
        setMappedValue("TargetCompression", targetCompression, transferHeaders, row);
        setMappedValue("Status", "Uploaded", transferHeaders, row);
        setMappedValue("TargetSize", StringUtils.formatIntSize(targetSize), transferHeaders, row);
        // Without client-side encryption, the Encryption cell stays null.
        if (this.agent.clientSideEncrypted) {
            setMappedValue("Encryption", "Encrypted", transferHeaders, row);
        }

        return row;
    }
}
