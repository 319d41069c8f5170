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
}
