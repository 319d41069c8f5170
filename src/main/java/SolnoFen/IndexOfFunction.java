package SolnoFen;

import java.sql.Types;

/** INDEXOF(str, sub[, start]): the index (from 0) of sub in str at or after start, -1 if absent. */
public class IndexOfFunction extends ScalarFunction
{
    private static final StringSearcher searcher = new StringSearcher();

    public IndexOfFunction() {
        super("INDEXOF", Types.INTEGER, 2, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        String[] params = args.length > 2 ? new String[] {NumberUtils.asString(args[1], null), "" + NumberUtils.toInt(args[2], 0)}
                                          : new String[] {NumberUtils.asString(args[1], null)};
        return NumberUtils.toInt(searcher.search(NumberUtils.asString(args[0], null), params), -1);
    }
}
