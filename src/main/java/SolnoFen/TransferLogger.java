/*
 * Logging interface for transfers, with one method per severity from trace to severe, plus numeric
 * levels, events with detail and a flag, argument arrays, thread-tagged messages and labelled
 * messages.
 */
package SolnoFen;

public interface TransferLogger {
    void logInfo(String message);

    void logWarning(String message);

    void logEvent(String level, String message, String detail, boolean flag);

    void logError(String message);

    void logAtLevel(int level, String message);

    void logArguments(String level, String[] args);

    void logTrace(String message);

    void logDebug(String message);

    void logSevere(String message);

    void logPair(String threadId, String message);

    void logDetail(String level, String message, String detail, boolean flag);

    void logNamed(String label, String message);
}
