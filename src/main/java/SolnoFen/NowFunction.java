package SolnoFen;

import java.util.function.Supplier;

/** A function of no arguments whose value is taken from the clock at each call. */
public class NowFunction extends ScalarFunction
{
    private final Supplier<DateTimeValue> clock;

    public NowFunction(String name, int sqlType, Supplier<DateTimeValue> clock) {
        super(name, sqlType, 0, 0);
        this.clock = clock;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        return clock.get();
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }

    /** Today at midnight. */
    static DateTimeValue today() {
        DateTimeValue now = DateTimeValue.now();
        return new DateTimeValue(now.getYear(), now.getMonth(), now.getDay());
    }
}
