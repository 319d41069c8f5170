package SolnoFen;

import java.sql.Types;

/**
 * A template formatter called as a SQL function: the first argument is the value, the others the
 * formatter's parameters. A NULL value gives NULL; an INTEGER function gives the text as a number.
 */
public class FormatterFunction extends ScalarFunction
{
    private final FormatterPlugin formatter;

    public FormatterFunction(String name, int sqlType, int minArgs, int maxArgs, FormatterPlugin formatter) {
        super(name, sqlType, minArgs, maxArgs);
        this.formatter = formatter;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) return null;
        String[] params = new String[args.length - 1];
        for (int i = 1; i < args.length; i++) params[i - 1] = NumberUtils.asString(args[i], null);
        String result = formatter.apply(NumberUtils.asString(args[0], null), params);
        return getSqlType() == Types.INTEGER ? (Object) NumberUtils.toInt(result, 0) : result;
    }
}
