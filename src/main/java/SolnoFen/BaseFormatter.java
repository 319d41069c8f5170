package SolnoFen;

/** Base of the Formatters: applying one passes the value and the parameters to format as one array. */
public abstract class BaseFormatter implements Formatter
{
    public String apply(String value, String[] params) throws CoreException {
        String[] args = new String[params.length + 1];
        args[0] = value;
        System.arraycopy(params, 0, args, 1, params.length);
        return format(args);
    }
}
