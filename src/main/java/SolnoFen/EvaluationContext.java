package SolnoFen;

/**
 * What local evaluation uses: the value converter and the context the functions run in.
 */
public class EvaluationContext
{
    private final ValueConverter converter = new ValueConverter();
    private final FunctionContext functions = new FunctionContext();

    public ValueConverter getConverter() { return this.converter; }
    public FunctionContext getFunctionContext() { return this.functions; }
}
