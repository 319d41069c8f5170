package SolnoFen;

/** A function call: name(arguments). Its qualifier is the alias it is selected under. */
public class FunctionCall extends Expression {
    private ExpressionList<Expression2> arguments;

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

    @Override
    public String getQualifier() {
        return alias;
    }

    public ExpressionList<Expression2> getArguments() {
        return arguments;
    }

    @Override
    protected void copyFrom(Expression2 source) {
        arguments = new ExpressionList<Expression2>();
        arguments.addAll(((FunctionCall) source).arguments);
    }
}
