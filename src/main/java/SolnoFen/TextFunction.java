/*
 * Wraps a String-to-value operation as a one-argument scalar function of the given SQL type.
 * evaluate checks the arguments, returns NULL for a NULL argument, and otherwise applies the
 * operation to the argument's text.
 */
package SolnoFen;

import java.util.function.Function;

/** A function of one value taken as text: NULL gives NULL. */
public class TextFunction extends ScalarFunction
{
    private final Function<String, Object> operation;

    public TextFunction(String name, int sqlType, Function<String, Object> operation) {
        super(name, sqlType, 1, 1);
        this.operation = operation;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        return isNull(args[0]) ? null : operation.apply(NumberUtils.asString(args[0], null));
    }
}
