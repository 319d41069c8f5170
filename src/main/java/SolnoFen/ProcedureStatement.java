/*
 * Syntax-tree node for a stored procedure call, written as either CALL name(arguments) or EXEC
 * name arguments; exec records which form it came from, and accept hands the node to the visitor's
 * overload.
 */
package SolnoFen;

/** CALL name(arguments) or EXEC name arguments. */
public class ProcedureStatement extends BaseExpression {
    private final String name;
    private final ExpressionList<Expression2> arguments;
    private final boolean exec;

    public ProcedureStatement(BaseDialect dialect, String name, ExpressionList<Expression2> arguments, boolean exec) {
        super(dialect);
        this.name = name;
        this.arguments = arguments;
        this.exec = exec;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public String getName() {
        return name;
    }

    public ExpressionList<Expression2> getArguments() {
        return arguments;
    }

    public boolean isExec() {
        return exec;
    }
}
