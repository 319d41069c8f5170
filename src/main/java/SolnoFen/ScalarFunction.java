package SolnoFen;

/**
 * A function that gives one value a call: its name, the SQL type of its result (java.sql.Types)
 * and how many arguments it takes (maxArgs -1: no upper bound).
 */
public abstract class ScalarFunction extends FunctionBase
{
    /** The value converter; the three names are one object. */
    public static NumberUtils converter = new NumberUtils();
    public static NumberUtils numberUtils = converter;
    public static NumberUtils convertor = converter;

    private final String name;
    private final int sqlType;
    private final int minArgs;
    private final int maxArgs;

    public ScalarFunction(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() { return name; }
    public String getTypeName() { return getName(); }
    public int getSqlType() { return sqlType; }

    public boolean isVariadic() { return maxArgs < 0; }

    /** Throws the function error when the number of arguments is outside the function's bounds. */
    public void checkArguments(Object[] args) throws CoreException {
        int n = args == null ? 0 : args.length;
        if (n >= minArgs && (maxArgs < 0 || n <= maxArgs)) return;
        String message;
        if (minArgs == maxArgs) message = "The function {0} requires {1} argument(s), but {3} were given.";
        else if (maxArgs < 0) message = "The function {0} requires at least {1} argument(s), but {3} were given.";
        else message = "The function {0} requires {1} to {2} arguments, but {3} were given.";
        throw ErrorFactory.create("Function", message, new Object[] {name, minArgs, maxArgs, n});
    }
    public void validateArguments(Object[] args) throws CoreException { checkArguments(args); }
    public void validateArgs(Object[] args) throws CoreException { checkArguments(args); }
    public void checkParameters(Object[] args) throws CoreException { checkArguments(args); }
    public void checkArgs(Object[] args) throws CoreException { checkArguments(args); }

    public boolean isNull(Object value) { return value == null; }
    public boolean isNullArg(Object value) { return isNull(value); }

    /** A double result, boxed; NaN and infinities stay as they are. */
    public Object toResult(double value) { return Double.valueOf(value); }

    /** By default the result is a column of the function's own type, named after the function. */
    @Override
    public ArgInfo getResultInfo(ArgInfo[] args) throws Exception {
        return new ResultInfoImpl(new ColumnMetaImpl(-1, "", "", "", "", name, name, sqlType, 0, 0, 0, 0,
            false, false, false, true, true, false, false, null, null, null), null);
    }
}
