package SolnoFen;

import java.sql.Types;

/** RIGHT(s, n): the last n characters of s (all of s when n is past its length), as LEFT gives the first. */
public class RightFunction extends ScalarFunction
{
    public RightFunction() {
        super("RIGHT", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        String s = converter.asString(args[0], (String) null);
        int count = converter.asInt(args[1], 0);
        if (count < 0) throw ErrorFactory.create("Function", ErrorFactory.localize("The count value requires a positive number."), new Object[0]);
        return s.substring(s.length() - Math.min(s.length(), count));
    }
}
