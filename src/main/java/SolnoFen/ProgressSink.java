/*
 * Receives progress, error and result notices, each with a percentage.
 */
package SolnoFen;

public interface ProgressSink {
    void notifyProgress(int pct, String description);

    void notifyError(int pct, String description);

    void notifyResult(int pct, String message, String detail);
}
