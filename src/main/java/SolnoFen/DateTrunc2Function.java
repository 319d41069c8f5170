/*
 * Lets DATE_TRUNC2 take its date first by swapping its two arguments and passing them on to
 * DATE_TRUNC.
 */
package SolnoFen;

/** DATE_TRUNC2(date, part): DATE_TRUNC with the date first. */
public class DateTrunc2Function extends DateTruncFunction
{
    public DateTrunc2Function() {
        super("DATE_TRUNC2");
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        return super.evaluate(context, new Object[] {args[1], args[0]});
    }
}
