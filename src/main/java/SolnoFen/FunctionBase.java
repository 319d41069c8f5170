package SolnoFen;

/**
 * What the engine sees of a built-in function: FunctionRegistry maps each name to one of these.
 */
public abstract class FunctionBase implements FunctionDefinition
{
    /** Computes the value from the argument values; errors are CoreExceptions. */
    public abstract Object evaluate(FunctionContext context, Object[] args) throws Exception;

    /** False when two calls with the same arguments may give different values. */
    public boolean isDeterministic() {
        return true;
    }

    /** The column the result fills, derived from what is known of the arguments. */
    public abstract ArgInfo getResultInfo(ArgInfo[] args) throws Exception;
}
