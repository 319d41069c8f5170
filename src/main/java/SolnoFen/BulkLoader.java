package SolnoFen;

import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Uploads files to a stage and downloads files from it, running one request
 * per file on a task executor.
 */
class BulkLoader extends StageCommand implements ResultReader {
  /**
   * Only the timed wait in awaitCompletion uses this lock and nothing in this class notifies it,
   * so the wait acts as a 20 ms poll.
   */
  private Object lock = new Object();
  private int expectedCount;
  private TaskExecutor requestSender;
  /**
   * Zero means no activity yet; awaitCompletion replaces it with the current time before measuring
   * the idle timeout.
   */
  protected AtomicLong lastActivityTime = new AtomicLong(0);
  /**
   * Counts successes and failures alike; awaitCompletion stops once it reaches expectedCount.
   */
  protected AtomicInteger completedCount = new AtomicInteger(0);
  
  private StageInfo connInfo;
  private Connection2 settings;
  
  /**
   * Rows are appended by completeTask from the executor threads and returned as the command
   * result.
   */
  private List<String[]> results;
  
  /**
   * Initializes the class. 
   * 
   * @param thread_count  The number of threads to use.
   * @param connInfo  The snowflake connection information.
   * @param settings  The client connection.
   * @throws Exception 
   */
  public BulkLoader(int thread_count, StageInfo connInfo, Connection2 settings) throws Exception {
    this.connInfo = connInfo;
    this.settings = settings;
    
    this.results = java.util.Collections.synchronizedList(new ArrayList<String[]>());
        
    // This loader is passed as the callback target, so the executor reports each request through
    // completeTask or onTaskFailed.
    requestSender = new TaskExecutor(this, thread_count);      
  }
      
  /**
   * Uploads the files matching the path of the put command.
   * 
   * @param putCommand The put command.
   * @return The upload results.
   * @throws Exception
   */
  @Override
  public ResultSource executeUpload(PutCommand putCommand) throws Exception{
    // Get the local path of the files being uploaded.
    String filePath  = putCommand.getSourcePath();
    
    // Rejecting an empty path here also keeps the charAt(0) check below from failing.
    if (StringUtils.isNullOrEmpty(filePath)) {
      throw new CoreException("CoreException", "No files to upload.");
    }
    
    // If the file path starts with '~', replace it with the user's home directory
    if (filePath.charAt(0) == '~') {
      String userDir = System.getProperty("user.home");
                  
      filePath = userDir + filePath.substring(1);
    }
          
    String baseDir  = StringUtils.getDirectory(filePath);
    // The +1 skips the separator after the directory; if baseDir is "/home/u/data", the pattern is
    // "*.csv".
    String filePattern = filePath.substring(baseDir.length()+1);
                
    //  Find the files matching the pattern
    String[] files =  StringUtils.listFiles(baseDir, filePattern, true);
    if (files.length == 0) {
      throw new CoreException("CoreException", "No files to upload.");
    }
    // Set before any request is submitted so that awaitCompletion waits for every matched file.
    expectedCount = files.length;
        
    //  Get stage name from the upload command
    String stageName = StringUtils.unquote(putCommand.getName(), false);
    
    String baseUrl = settings.getProperty("url");
    // Needs a non-empty url property; the slash lets the relative query path be appended directly.
    if (baseUrl.charAt(baseUrl.length()-1) != '/') {
      baseUrl += "/";
    }
        
    // Build and make request to http://<hostname>/queries/v1/query-request?requestId=<requestId>
    StringBuilder url = new StringBuilder();
    url.append(baseUrl).append("queries/v1/query-request").append("?");
    // A fresh random request id is used for every call.
    url.append("requestId=").append(UUID.randomUUID().toString());
    
    // Initial setup in order to upload files
    String infoSchemaResponse = SqlUtil.buildJsonBody(SqlUtil.buildRequestParams(StringUtils.quoteString(putCommand.getSql(), false), null, SqlUtil.isHttpTestMode(settings)));
    
    String safeResponse = SqlUtil.postRequest(url.toString(), infoSchemaResponse, "application/json", settings);
    // Must run before createUploadRequest, which picks the request class from connInfo.cloudType.
    parseStageResponse(safeResponse, connInfo);
    
    for (int i=0; i<files.length; i++) {
      String suffix = null;
      String uploadCompression = "NONE";
      long uploadSize = 0;    
      String fileName = StringUtils.getFileName(files[i]);
      boolean compress = false;
      
      String compression = putCommand.getSourceCompression();
      
      // Compression is applied only when auto-compress is on, the file is not already compressed,
      // and the source compression is empty or AUTO_DETECT.
      if (!putCommand.isAutoCompress()) {
        // if we are somehow indicated that we do not need compression, skip the check
        compress = false; 
      } else if (isCompressed(files[i])) {
        // if we already know the file is compressed, no need to compress
        compress = false;  
      } else if (!StringUtils.isNullOrEmpty(compression) && !StringUtils.equalsIgnoreCase(compression, "AUTO_DETECT")) {
        // if we know one compression capable of being determined to use, set it and we know not to compress
        compress = false;
        // An explicitly declared source compression is reported unchanged as the target
        // compression.
        uploadCompression = compression;
      } else {
        // only other case scenario is we do not know the compression type or we auto-detected, 
        // but the file we have is not already compressed 
        compress = true;
      }
                
      ByteStreamBuffer buffer;
      if (compress) {
        // The source size is the uncompressed file length; the upload size set later is the
        // compressed buffer length.
        uploadSize = StringUtils.getFileLength(files[i]);
        
        InputStream stream = FileAccess.openInputStream(FileProviders.DEFAULT, files[i], 2);
        buffer = new ByteStreamBuffer(compressToBytes(fileName, stream));
        
        // The suffix stays null for uncompressed uploads, so only gzipped files get ".gz".
        suffix = ".gz";
        uploadCompression = "GZIP";          
      } else {
        // Set the uploaded compression to the correct compression type for the uploaded file 
        if (isCompressed(files[i])) {
          // not perform compression means the file must be a compressed file, get the compressed name
          uploadCompression = compressionName(files[i]);
        } 
        
        // The whole file is held in memory, and its length serves as both the source size and the
        // upload size.
        byte[] uploadData = FileAccess.readAllBytes(FileProviders.DEFAULT, files[i], 2);
        uploadSize = uploadData.length;
        buffer = new ByteStreamBuffer(uploadData);
      }
                
      UploadRequest req = createUploadRequest(putCommand.isOverwrite(), fileName, buffer);
      
      // Set required information to upload each file
      req.initialize();
      req.setFileSuffix(suffix);
      req.setOverwrite(putCommand.isOverwrite());
                
                
      // Fill in information that will be given back as metadata
      if (StringUtils.isNullOrEmpty(compression))
        compression = "NONE";
      else if (StringUtils.equalsIgnoreCase(compression, "AUTO_DETECT"))
        compression = compressionName(files[i]);
      
      req.setSourceSize(uploadSize);
      req.setUploadSize(buffer.getLength());
      req.setSourceCompression(compression);
      req.setTargetCompression(uploadCompression);
                
      requestSender.submit(req);
    }
            
    awaitCompletion();
    
    // onTaskFailed keeps only the latest failure, so when several files fail, only the last
    // exception is thrown.
    if (lastException != null) {
      throw lastException;
    }
    
    // Split the output and use it like any other result
    return new ListResultSource(transferHeaders, this.results);
  }
      
  /**
   * Uploads the pending entries and runs COPY INTO the target table, returning the total
   * rows_loaded of the files that were loaded.
   */
  @Override
  public int transfer(String binding, Statement source, String[] colMetaData) throws Exception {
    //  Add the source to the putRequest
    String location = startTransfer(source, connInfo, settings);
            
    expectedCount = requestEntries.size();
    for (int i = 0; i < requestEntries.size(); i++) {
      RequestEntry putRequest = requestEntries.get(i);
      // Transfers always upload with overwrite enabled.
      requestSender.submit(createUploadRequest(true, putRequest.name, putRequest.buffer));
    }
    awaitCompletion();
    
    if (lastException != null) {
      throw lastException;
    }
    
    // Perform copy into upon success transfer
    int totalRowsLoaded = 0;
    // Files are recorded as they load so that the finally block can purge exactly those.
    List loadedFiles = new ArrayList();
    try {
      JsonChunkResultSet output = buildCopyInto(connInfo.stageName, location, colMetaData, Statement.fromSql(binding).getQuery(), settings);
           
      //  Could do something with the output, here.
      while (output.isLastChunk()) {
        String filename = (String)output.getObjectByName("file", Types.VARCHAR);
        
        // Output rows without a file name are neither counted nor purged.
        if (StringUtils.isNullOrEmpty(filename))
          continue;
        
        loadedFiles.add(filename);
        totalRowsLoaded += ((Integer)output.getObjectByName("rows_loaded", Types.INTEGER)).intValue();
      }
    } finally {
      // delete all files after loading
      if (connInfo.properties.purgeFiles) {           
        for (int i=0; i<loadedFiles.size(); i++) {
          removeFiles((String)loadedFiles.get(i), connInfo, settings);    
        }
      }
    }
    
       
    return totalRowsLoaded;
  }
  
  /**
   * Downloads the files of the stage named by the get command.
   * 
   * @param getCommand The get command.
   * @return The download results.
   * @throws Exception
   */
  @Override
  public ResultSource executeDownload(GetCommand getCommand) throws Exception{
    // Get the path of the files being downloaded.
    String filePath  = getCommand.getFilePath();
                
    //  Get stage name from the download command
    String stageName = StringUtils.unquote(getCommand.getStageLocation(), false);
    
    String baseUrl = settings.getProperty("url");
    if (baseUrl.charAt(baseUrl.length()-1) != '/') {
      baseUrl += "/";
    }
        
    // Build and make request to http://<hostname>/queries/v1/query-request?requestId=<requestId>
    StringBuilder url = new StringBuilder();
    url.append(baseUrl).append("queries/v1/query-request").append("?");
    url.append("requestId=").append(UUID.randomUUID().toString());
    
    // Initial setup in order to download files
    String infoSchemaResponse = SqlUtil.buildJsonBody(SqlUtil.buildRequestParams(StringUtils.quoteString(getCommand.getSql(), false), null, SqlUtil.isHttpTestMode(settings)));
    
    String safeResponse = SqlUtil.postRequest(url.toString(), infoSchemaResponse, "application/json", settings);
    parseStageResponse(safeResponse, connInfo);
    
    // One download request per file name reported by the stage response, indexed 0 to n-1.
    expectedCount = connInfo.sourceLocations.length;
    for (int i=0; i<expectedCount; i++) {
      requestSender.submit(createQueryRequest(connInfo.cloudType, i, filePath));
    }
    
    awaitCompletion();
    
    if (lastException != null) {
      throw lastException;
    }
    
    // Split the output and use it like any other result
    return new ListResultSource(resultHeaders, this.results);
  }
  
  /**
   * Called by the threads for each request started.  
   * 
   * @param task The TaskExecutor running the request.
   * @param request The request made.
   */
  @Override
  public void runTask(AsyncTask task, NamedHandler request) {
    // Don't do anything on start.
  }
  
  /**
   * Called by the threads when the request has completed.
   * 
   * @param task The TaskExecutor running the request.
   * @param request The request made.
   */
  @Override
  public void completeTask(AsyncTask task, NamedHandler request) {
    // A request with no result row still counts toward completion.
    if (request instanceof UploadRequest) {
      UploadRequest putRequest = (UploadRequest)request;
      String[] resultCols = putRequest.getResultRow();
      if (resultCols != null)
        results.add(resultCols);
    } else if (request instanceof DownloadRequest) {
      DownloadRequest getRequest = (DownloadRequest)request;
      String[] resultCols = getRequest.getResultRow();
      if (resultCols != null)
        results.add(resultCols);
    }
  
    // Update the activity time and increment the counter.
    long now = System.currentTimeMillis();
    // The row is added before the counter is incremented, so the rows are present by the time the
    // count reaches expectedCount.
    completedCount.incrementAndGet();
    lastActivityTime.set(now);
  }
  
  /**
   * Called by the threads when the request fails.
   * 
   * @param task The TaskExecutor running the request.
   * @param request The request made.
   * @param ex The exception thrown.
   */
  @Override
  public void onTaskFailed(AsyncTask task, NamedHandler request,
      Exception ex) {
    // Update the activity time and increment the counter.
    long now = System.currentTimeMillis();
    // Failures also count as completed, so a failed file cannot stall awaitCompletion.
    completedCount.incrementAndGet();
    lastActivityTime.set(now);
    
    // Save the task exception as a last exception.
    this.lastException = ex;    
  }
  
  /**
   * Called by the threads when the request is queued.
   * 
   * @param task The TaskExecutor running the request.
   */
  @Override
  public void submit(AsyncTask task) {
    // Don't do anything.
  }

  /**
   * Called by the threads when canceling.
   * 
   * @param task The TaskExecutor running the request.
   */
  @Override
  public void cancel(AsyncTask task) {
    // Don't do anything.
  }

  /**
   * Called by the threads when finished.
   * 
   * @param task The TaskExecutor running the request.
   */
  @Override
  public void finish(AsyncTask task) {
    // Don't do anything.
  }
  
  /**
   * Waits for the current batch of requests to finish.
   * 
   * @throws Exception
   */
  private void awaitCompletion() throws Exception {
    // Wait until we've processed all of the requests.
    if (lastActivityTime.get() == 0) {
      // With no activity yet, the idle timeout is measured from the start of the wait.
      long now = System.currentTimeMillis();
      lastActivityTime.set(now);
    }
    
    boolean isTimeout = false;
    
    // Timeout is in seconds, default 120, giving 120000 ms; zero or a negative value disables it
    // through the timeout > 0 check.
    long timeout = settings.getIntProperty("Timeout", 120) * 1000;
    do {
      synchronized (lock) {
        lock.wait(20);
      }
      
      // This is an idle limit, not a total limit: it is measured from the last completed or failed
      // request, so a batch that keeps progressing never times out.
      long cutoff = lastActivityTime.get() + timeout;
      if (timeout > 0 && cutoff < System.currentTimeMillis()) {
        isTimeout = true; // at least 1 file timeout
        break;
      }
    } while (completedCount.get() < expectedCount);
    
    // If we didn't complete properly, log and fail.
    if (isTimeout) {
      if (settings.getLogger() != null
          && settings.getLogLevel() >= 2)
        settings.getLogger()
            .log(2, "Uploader", "Upload to " + connInfo.location + " Timeout.");
      throw new CoreException("CoreException", "Upload to " + connInfo.location + " Timeout.");
    }
  }
  
  /**
   * Creates a request for uploading a file
   * 
   * @param overwrite Whether to overwrite the file on the stage.
   * @param name The file name.
   * @param buffer The file data.
   * @return The upload request.
   * @throws Exception
   */
  private UploadRequest createUploadRequest(boolean overwrite, String name, ByteStreamBuffer buffer) throws Exception{
    UploadRequest res = null;
    // Only cloud types 1 and 2 are supported; any other value throws before anything is submitted.
    if (connInfo.cloudType == 2) {
      res = new Cloud2UploadRequest(overwrite, 
              name, 
              buffer,
              connInfo,
              settings);
    } else if (connInfo.cloudType == 1) {
      res = new Cloud1UploadRequest(overwrite, 
              name, 
              buffer,
              connInfo,
              settings);     
    } else {
      throw new CoreException("CoreException", "Unknown CLOUD to upload.");
    }
    
    return res;
  }
  
  /**
   * Creates a request for downloading a file
   * 
   * @param cloud The cloud type of the stage.
   * @param idx The index of the file.
   * @param path The download path.
   * @return The download request.
   * @throws Exception
   */
  private DownloadRequest createQueryRequest(int cloud, int idx, String path) throws Exception{
    DownloadRequest res = null;
    // Same cloud type mapping as for uploads; any other type throws.
    if (cloud == 1) {
      res = new Cloud1DownloadRequest(idx, path, connInfo, settings);
    } else if (cloud == 2) {
      res = new Cloud2DownloadRequest(idx, path, connInfo, settings);
    } else {
      throw new CoreException("CoreException", "Unknown CLOUD to upload.");
    }
    return res;
  }
}
