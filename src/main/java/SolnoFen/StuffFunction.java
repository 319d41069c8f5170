package SolnoFen;

import java.sql.Types;

/**
 * STUFF(s, start, length, insert): s with length characters from position start (from 1) taken
 * out and insert put in their place. A start outside s or a negative length gives NULL.
 */
public class StuffFunction extends ScalarFunction
{
    public StuffFunction() {
        super("STUFF", Types.VARCHAR, 4, 4);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1]) || isNull(args[2])) return null;
        String s = NumberUtils.asString(args[0], null);
        int start = NumberUtils.toInt(args[1], 0);
        int length = NumberUtils.toInt(args[2], 0);
        if (start < 1 || start > s.length() || length < 0) return null;
        int end = (int) Math.min((long) s.length(), start - 1L + length);
        return s.substring(0, start - 1) + NumberUtils.asString(args[3], "") + s.substring(end);
    }
}
