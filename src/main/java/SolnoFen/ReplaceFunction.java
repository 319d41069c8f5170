package SolnoFen;

import java.sql.Types;

/** REPLACE(s, from, to): s with every from replaced by to; NULL in, NULL out; an empty from changes nothing. */
public class ReplaceFunction extends ScalarFunction
{
    public ReplaceFunction() {
        super("REPLACE", Types.VARCHAR, 3, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1]) || isNull(args[2])) return null;
        String s = NumberUtils.asString(args[0], null);
        String from = NumberUtils.asString(args[1], null);
        return from.isEmpty() ? s : StringUtils.replace(s, from, NumberUtils.asString(args[2], null));
    }
}
