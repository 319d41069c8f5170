/*
 * Carries a numeric error code with the message and an optional cause. The constructors that take
 * no code use 0.
 */
package SolnoFen;

/**
 * The unchecked error of the standalone components: a numeric error code and a message.
 */
public class DriverException extends RuntimeException
{
    private final int errorCode;

    public DriverException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DriverException(String message) {
        this(0, message);
    }

    public DriverException(Throwable cause, String message) {
        this(cause, 0, message);
    }

    public DriverException(Throwable cause, int errorCode, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * describe and messageOf both return StringUtils.getMessage of their argument. describe takes
     * only an Exception, while messageOf takes any Throwable.
     */
    public static String describe(Exception e) {
        return StringUtils.getMessage(e);
    }

    public static String messageOf(Throwable e) {
        return StringUtils.getMessage(e);
    }
}
