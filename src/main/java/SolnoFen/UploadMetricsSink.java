/*
 * Event-listener interface for upload metrics: free-form and key/value events, application and
 * process state values, transfer records with start, end and duration text, status, error-code,
 * size and retry numbers, and boolean flag arrays.
 */
package SolnoFen;

import java.util.EventListener;

public interface UploadMetricsSink extends EventListener {
    void recordEvent(String object, int userid, String message);

    void recordKeyValue(String object, String message);

    void recordTagged(String applicationId, String processLabel, String stateValue);

    void recordSummary(String applicationId, String processLabel, String stateValue);

    void recordTransfer(String operationName, String status, String startTime, String endTime, String duration, long messageId);

    /**
     * Adds an id, a long tid, elapsed and total time text and a path to the plain transfer fields.
     */
    void recordLargeTransfer(String id, long tid, String endTime, String operation, String duration, String status, String elapsedTime, String totalTime, String path);

    void recordStatus(int id, String value);

    void recordCount(int lastErrorCode);

    void recordSize(int id, long sessionId, int lastErrorCode, String lastError);

    void recordRetry(int retryCount);

    void recordFlags(String method, boolean[] version);
}
