package SolnoFen;

import java.sql.Types;
import java.util.function.BiPredicate;

/** A test of one text against another, ignoring case: 1 or 0; a NULL argument gives 0 (as ENDSWITH). */
public class TextTestFunction extends ScalarFunction
{
    private final BiPredicate<String, String> test;

    public TextTestFunction(String name, BiPredicate<String, String> test) {
        super(name, Types.INTEGER, 2, 2);
        this.test = test;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return 0;
        return test.test(NumberUtils.asString(args[0], "").toUpperCase(), NumberUtils.asString(args[1], "").toUpperCase()) ? 1 : 0;
    }
}
