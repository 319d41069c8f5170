package SolnoFen;

import java.sql.Types;

/** ISDATE(x): 1 if x is a date or text that reads as one, else 0. */
public class IsDateFunction extends ScalarFunction
{
    public IsDateFunction() {
        super("ISDATE", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        return NumberUtils.toDateTime(args[0], null) == null ? 0 : 1;
    }
}
