package SolnoFen;

/**
 * A ScalarFunction whose subclasses compute in execute; evaluate hands on to it.
 */
public abstract class SqlFunction extends ScalarFunction
{
    public SqlFunction(String name, int sqlType, int minArgs, int maxArgs) {
        super(name, sqlType, minArgs, maxArgs);
    }

    public abstract Object execute(FunctionContext context, Object[] args) throws Exception;

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        return execute(context, args);
    }
}
