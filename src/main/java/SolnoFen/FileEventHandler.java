/*
 * Receives the events of a file transfer as it runs: messages and warnings, progress steps, each
 * transferred file with its compression and size, and the overall status, including whether it has
 * finished.
 */
package SolnoFen;

/**
 * Callbacks of a file transfer: messages, progress, each file transferred and the transfer's
 * status.
 */
interface FileEventHandler
{
    void onMessage(String errorMessage, String errorCode, boolean isWarning, String transactionId, int driverId);

    void onProgress(String source, int target, int sourceFileSize, String sourceCompression, String status, boolean overwrite);

    void onFileTransferred(String database, String fileName, String schemaName, String tableName, int transferType,
                           String sourceCompression, String targetCompression, String status, long fileSize, boolean overwrite);

    void onTransferStatus(String progressDate, String errors, String status, boolean finished, int processedRows, int overallChunks);
}
