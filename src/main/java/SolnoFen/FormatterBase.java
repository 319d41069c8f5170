package SolnoFen;

/**
 * Base of the formatters that compute in format(value, params); apply hands on to it. A formatter
 * that overrides neither returns the value unchanged.
 */
public abstract class FormatterBase implements FormatterPlugin
{
    public String apply(String value, String[] params) throws CoreException {
        return format(value, params);
    }

    public String format(String value, String[] params) throws CoreException {
        return value;
    }
}
