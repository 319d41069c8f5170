/*
 * Callbacks for errors with a code, per-file name, size, error, last-file and checksum records,
 * encrypted data, and log text.
 */
package SolnoFen;

public interface StageFileCallback {
    void reportError(int errorCode, String message);

    void recordFile(String fileName, int fileSize, boolean hasError, boolean isLast, String checksum);

    void recordEncrypted(byte[] data, String keyvalue, String softwareId, String version, boolean[] encryption);

    void logMessage(String message);
}
