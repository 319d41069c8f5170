/*
 * Receiver for transfer notifications: messages named by severity from trace to fatal,
 * numeric-level messages, typed events with an id, description and importance flag, argument
 * lists, paired and named data, and operation outcomes.
 */
package SolnoFen;

public interface TransferEventHandler {
    void onWarning(String message);

    void onError(String message);

    void onEvent(String eventType, String eventId, String description, boolean important);

    void onTrace(String message);

    void onLevelMessage(int level, String message);

    void onArguments(String eventType, String[] args);

    void onDebug(String message);

    void onInfo(String message);

    void onFatal(String message);

    void onPair(String eventType, String details);

    void onDetail(String operation, String status, String message, boolean success);

    void onNamed(String eventName, String data);
}
