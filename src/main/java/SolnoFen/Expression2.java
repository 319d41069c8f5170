package SolnoFen;

/**
 * The root of every syntax-tree node: values, column references, calls, predicates and
 * statements.
 */
public abstract class Expression2 implements Cloneable, Evaluator {

    /** A shallow copy; copyFrom then takes over what a node must not share. */
    @Override
    public Object clone() {
        try {
            Expression2 copy = (Expression2) super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void copyFrom(Expression2 source) {
    }

    /** The constant value of a literal; SQL NULL for anything else. */
    /** The node as SQL text, or null when it cannot be written. */
    public String getText() {
        try {
            return new SqlRenderer().toSql(this);
        } catch (Exception e) {
            return null;
        }
    }

    public SqlValue getSqlValue() {
        return SqlValue.nullValue();
    }

    public boolean hasSqlValue() {
        return false;
    }

    /** The kind of the node's constant value (NULL when it has none). */
    public SqlType getType() {
        return getSqlValue().getType();
    }

    public boolean isConstant() {
        return hasSqlValue();
    }

    /** The kind of the constant value. */
    public SqlType getDataType() {
        return getSqlValue().getType();
    }

    /** The value for the current row; only the expressions the program computes itself have one. */
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        throw new CoreException("QueryException", "The program cannot compute " + getClass().getSimpleName() + " itself.");
    }

    public DataType getDataType(EvaluationContext context) throws Exception {
        return null;
    }

    public boolean isDeterministic() throws Exception {
        return true;
    }
}
