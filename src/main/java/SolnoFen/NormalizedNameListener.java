package SolnoFen;

/**
 * A handler that fires a file event for transferred files, using the
 * normalized file name of the context.
 */
class NormalizedNameListener extends EventListenerBase implements FileEventHandler {
  
  private ClientContext context;
  
  /**
   * Initializes the listener.
   * 
   * @param client The client receiving file events.
   */
  public NormalizedNameListener(EventClient client) {
    super(client);
  }
  
  /**
   * Sets the context that is initializing the listener.
   * 
   * @param core The context object.
   */
  public void setContext(ClientContext core) { context = core; }
  
  /**
   * Indicates whether the listener is enabled or not.
   * 
   * @return True if the listener is enabled.
   */
  @Override
  protected boolean isEnabled() {
    // Events are delivered only while a context is set and not closed.
    return context != null && !context.isClosed();
  }
  
  @Override
  public void onMessage(String errorMessage, String errorCode,
                boolean isWarning, String transactionId, int driverId) {
  }
  
  @Override
  public void onProgress(String source, int target, int sourceFileSize,
                String sourceCompression, String status, boolean overwrite) {
  }    
  
  /**
   * Fires the file event with the normalized name of the last file.
   */
  @Override
  public void onFileTransferred(String database, String fileName,
                String schemaName, String tableName, int transferType,
                String sourceCompression, String targetCompression,
                String status, long fileSize, boolean overwrite) {
    if (super.listener != null && !context.suppressEvents) {
      // The name is looked up for the last file in the list; with 3 files the key is
      // "NormalizedFileName[2]".
      int idx = context.getFileList().size() - 1;
            String targetFile = context.getAttribute("NormalizedFileName[" + idx + "]");
            
            // Transfer type 1 is passed as true; every other type is passed as false.
            super.listener.fireFileEvent(fileName, transferType == 1, 
                    fileSize, 
                    status, 
                    targetFile);
    }
  }          
  
  @Override
  public void onTransferStatus(String progressDate, String errors,
                String status, boolean finished, int processedRows,
                int overallChunks) {
  }    
}
