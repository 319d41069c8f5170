/*
 * Decides whether an exception may be retried and handles reported errors.
 */
package SolnoFen;

public interface ErrorPolicy
{
    boolean isRetryable(final Exception p0);
    
    void handleError(final Exception p0);
}
