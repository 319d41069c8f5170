package SolnoFen;

/**
 * A failure worth another attempt, such as an HTTP 429 or 5xx answer. getRetryAfter gives the wait
 * the server asked for, in milliseconds, or 0 when it named none.
 */
public class RetryableException extends CoreException
{
    private final int retryAfter;

    public RetryableException(String errorType, String message, int retryAfter) {
        super(errorType, message);
        this.retryAfter = retryAfter;
    }

    public int getRetryAfter() {
        return this.retryAfter;
    }
}
