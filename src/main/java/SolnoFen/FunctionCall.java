package SolnoFen;

/**
 * A function call: name(arguments). Its qualifier is the alias it is selected under. A call
 * rebuilt by a rewrite may be marked a reference (it stands for the select item of its label)
 * and may carry the ORDER BY list of an ordered aggregate.
 */
public class FunctionCall extends Expression {
    private ExpressionList<Expression2> arguments;
    private boolean reference;
    private ExpressionList<Expression2> order;

    public FunctionCall(String name, ExpressionList<Expression2> arguments) {
        this(name, null, arguments);
    }

    public FunctionCall(String name, String alias, ExpressionList<Expression2> arguments) {
        this.name = name;
        this.alias = alias;
        this.arguments = arguments == null ? new ExpressionList<Expression2>() : arguments;
    }

    public FunctionCall(String name, ExpressionList<Expression2> arguments, String alias) {
        this(name, alias, arguments);
    }

    public FunctionCall(String name, String alias, ExpressionList<Expression2> arguments, ExpressionList<Expression2> order) {
        this(name, alias, arguments, false, order);
    }

    public FunctionCall(String name, String alias, ExpressionList<Expression2> arguments, boolean reference, ExpressionList<Expression2> order) {
        this(name, alias, arguments);
        this.reference = reference;
        this.order = order;
    }

    @Override
    public String getQualifier() {
        return alias;
    }

    public ExpressionList<Expression2> getArguments() {
        return arguments;
    }

    @Override
    public boolean isReference() {
        return reference;
    }

    public ExpressionList<Expression2> getOrder() {
        return order;
    }

    /** "UDF" for a user-defined function; the parser knows only built-in calls, so null. */
    public String getFunctionType() {
        return null;
    }

    @Override
    protected void copyFrom(Expression2 source) {
        arguments = new ExpressionList<Expression2>();
        arguments.addAll(((FunctionCall) source).arguments);
    }

    /** The value of the built-in function of this name for the values of its arguments. */
    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        FunctionBase function = FunctionRegistry.getFunctions().get(getName());
        if (function == null) throw new CoreException("QueryException", "The function " + getName() + " is not known.");
        Object[] values = new Object[arguments == null ? 0 : arguments.size()];
        for (int i = 0; i < values.length; i++) values[i] = arguments.get(i).evaluate(context, row);
        return function.evaluate(context.getFunctionContext(), values);
    }
}
