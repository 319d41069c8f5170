package SolnoFen;

/**
 * The checked error of the engine: a source or error type (such as "CoreException", "Function" or
 * "QueryException") and a message, with an optional cause.
 */
public class CoreException extends Exception
{
    private final String errorType;

    public CoreException(String errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public CoreException(String errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    public String getErrorType() {
        return this.errorType;
    }
}
