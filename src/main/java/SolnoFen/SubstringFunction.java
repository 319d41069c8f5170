package SolnoFen;

import java.sql.Types;

/**
 * SUBSTRING(s, start[, length]): the characters of s from position start (from 1) on, length of
 * them (all when left out). Positions before 1 count toward the length, so SUBSTRING('abc', 0, 2)
 * gives 'a'; a negative length is an error.
 */
public class SubstringFunction extends ScalarFunction
{
    public SubstringFunction() {
        super("SUBSTRING", Types.VARCHAR, 2, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1]) || (args.length > 2 && isNull(args[2]))) return null;
        String s = NumberUtils.asString(args[0], null);
        long start = NumberUtils.toLong(args[1], 1) - 1;
        long length = args.length > 2 ? NumberUtils.toLong(args[2], 0) : s.length() - Math.min(start, 0);
        if (length < 0) throw ErrorFactory.create("Function", "The length of {0} must not be negative.", new Object[] {getName()});
        int begin = (int) Math.min(Math.max(start, 0), s.length());
        int end = (int) Math.min(Math.max(start + length, begin), s.length());
        return s.substring(begin, end);
    }
}
