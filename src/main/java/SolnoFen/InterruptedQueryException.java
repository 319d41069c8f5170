package SolnoFen;

/**
 * A statement the service would not run because the session behind it is gone: the caller opens
 * a new session and runs it again.
 */
public class InterruptedQueryException extends CoreException
{
    public InterruptedQueryException(String code, String message) {
        super(code, message);
    }
}
