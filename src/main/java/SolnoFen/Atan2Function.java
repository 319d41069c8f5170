package SolnoFen;

import java.sql.Types;

/** ATN2(y, x): the angle of the point (x, y) in radians, -pi to pi. */
public class Atan2Function extends ScalarFunction
{
    public Atan2Function() {
        this("ATN2");
    }

    protected Atan2Function(String name) {
        super(name, Types.DOUBLE, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        return toResult(Math.atan2(NumberUtils.toDouble(args[0], 0.0), NumberUtils.toDouble(args[1], 0.0)));
    }
}
