package SolnoFen;

/**
 * Listener notified of errors.
 */
public interface ErrorListener {
    /**
     * A void callback with no checked exceptions; it returns nothing to the caller.
     */
    void onError(int errorCode, String message);
}
