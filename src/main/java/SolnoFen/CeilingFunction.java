package SolnoFen;

import java.sql.Types;

/** CEILING(x) and CEIL: the smallest whole number not below x, as FLOOR gives the largest not above it. */
public class CeilingFunction extends ScalarFunction
{
    public CeilingFunction() {
        super("CEILING", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) return null;
        return converter.asInt(Math.ceil(converter.asDouble(args[0], 0.0)), 0);
    }
}
