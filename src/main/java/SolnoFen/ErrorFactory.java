/*
 * Builds error objects and message texts through static helpers. Overloads taking arguments pass
 * the message and arguments to StringUtils.format. The single-message overloads return the text
 * unchanged.
 */
package SolnoFen;

/**
 * Builds the engine's errors and their message texts. A message's {0}, {1}, ... take the arguments.
 */
public class ErrorFactory
{
    /**
     * The CoreException carries the error type and the text already formatted with args.
     */
    public static CoreException create(String errorType, String message, Object[] args) {
        return new CoreException(errorType, StringUtils.format(message, args));
    }

    public static CoreException create(String errorType, String message) {
        return new CoreException(errorType, message);
    }

    public static String create(String message, Object[] args) {
        return StringUtils.format(message, args);
    }

    public static String create(String message) {
        return message;
    }

    /**
     * Varargs form of create(message, args), so callers can list arguments directly.
     */
    public static String format(String message, Object... args) {
        return create(message, args);
    }

    public static String formatMessage(String message, Object[] args) {
        return create(message, args);
    }

    public static String formatMessage(String message) {
        return message;
    }

    /**
     * Returns the message as given, with no lookup done.
     */
    public static String localize(String message) {
        return message;
    }

    public static String message(String message) {
        return message;
    }

    public static String translate(String message) {
        return message;
    }

    public static String getText(String message) {
        return message;
    }
}
