package SolnoFen;

/**
 * A template formatter: it turns the value it is applied to, with its parameters, into text.
 * getInfo describes it (title, description, inputs, output) for the template engine.
 */
public interface FormatterPlugin
{
    String getInfo();

    String apply(String value, String[] params) throws CoreException;
}
