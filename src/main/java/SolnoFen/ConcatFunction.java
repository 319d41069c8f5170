package SolnoFen;

import java.sql.Types;

/** CONCAT(a, b, ...): the texts joined; a NULL argument adds nothing. */
public class ConcatFunction extends ScalarFunction
{
    public ConcatFunction() {
        super("CONCAT", Types.VARCHAR, 2, -1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) sb.append(NumberUtils.asString(arg, ""));
        return sb.toString();
    }
}
