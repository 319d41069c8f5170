package SolnoFen;

/** CONCAT(a, b, ...): the texts joined; a NULL argument adds nothing. */
public class ConcatFunction extends ScalarFunction
{
    public ConcatFunction() {
        super("CONCAT", 12, 2, -1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) sb.append(NumberUtils.asString(arg, ""));
        return sb.toString();
    }
}
