package SolnoFen;

import java.time.DateTimeException;

/**
 * A function that builds a date or time from whole-number parts: a NULL part gives NULL, parts
 * that make no valid value are an error.
 */
public abstract class FromPartsFunction extends ScalarFunction
{
    public FromPartsFunction(String name, int sqlType, int argCount) {
        super(name, sqlType, argCount, argCount);
    }

    /** The value of the parts, or null when there is none. */
    protected abstract DateTimeValue build(int[] parts);

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        int[] parts = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            if (isNull(args[i])) return null;
            parts[i] = NumberUtils.toInt(args[i], 0);
        }
        try {
            return build(parts);
        } catch (DateTimeException e) {
            throw ErrorFactory.create("Function", "The arguments of {0} make no valid value: {1}", new Object[] {getName(), e.getMessage()});
        }
    }

    /** The nanoseconds of a fraction given in precision digits: 5 of precision 1 is half a second. */
    static int nanos(int fraction, int precision) {
        if (precision < 0 || precision > 7 || fraction < 0 || fraction >= Math.pow(10, precision)) {
            throw new DateTimeException("the fraction " + fraction + " does not fit precision " + precision);
        }
        return (int) (fraction * Math.pow(10, 9 - precision));
    }
}
