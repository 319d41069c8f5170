/*
 * Receives log, warning and info messages at numeric levels, errors, status text, and byte output
 * either as chunks with a last flag or as named records.
 */
package SolnoFen;

public interface EventSink {
    void logMessage(int level, String message);

    void reportError(String message, int level, String message2);

    void writeChunk(byte[] data, boolean isLast);

    void logWarning(int level, String message);

    void logInfo(int level, String message);

    void flush();

    void writeRecord(byte[] data, String name, String value, String type, boolean[] flags);

    void setStatus(String message);
}
