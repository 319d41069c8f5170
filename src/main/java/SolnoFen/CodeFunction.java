package SolnoFen;

import java.sql.Types;
import java.util.function.IntFunction;

/** A function of one whole number that gives text: NULL gives NULL. */
public class CodeFunction extends ScalarFunction
{
    private final IntFunction<String> operation;

    public CodeFunction(String name, IntFunction<String> operation) {
        super(name, Types.VARCHAR, 1, 1);
        this.operation = operation;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        return isNull(args[0]) ? null : operation.apply(NumberUtils.toInt(args[0], 0));
    }
}
