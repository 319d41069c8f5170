package SolnoFen;

/**
 * A formatter written as a function: format takes all its arguments in one array, the value the
 * formatter is applied to first.
 */
public interface Formatter extends FormatterPlugin
{
    String format(String[] args) throws CoreException;
}
