package SolnoFen;

import java.sql.Types;

/**
 * The LOG function: natural logarithm of its argument.
 */
public class LogFunction extends ScalarFunction
{
//#region Constructors (1)

    /**
     * Initializes a new instance of the LogFunction class.
     */
    public LogFunction()
    {
        super("LOG", Types.DOUBLE, 1, 1);
    }

//#endregion Constructors

//#region Public Methods (1)

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception
    {
        checkArguments(args);
        Object src = args[0];
        if (isNull(src))
        {
            return null;
        }
        // log(e) is 1, so the division leaves the natural logarithm unchanged.
        return toResult(Math.log(converter.toDouble(src, 1.0d)) / Math.log(Math.E));
    }

//#endregion Public Methods
}
