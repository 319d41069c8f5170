/*
 * Expression that evaluates to the fixed string it was built with, whatever the context or source;
 * it reports no data type and is deterministic, since its value never changes.
 */
package SolnoFen;

final class StringConstant extends Expression {
    private final String value;

    public StringConstant(String value) {
        this.value = value;
    }

    @Override
    public Object evaluate(EvaluationContext context, ResultSource source) throws Exception {
        return this.value;
    }

    @Override
    public DataType getDataType(EvaluationContext context) throws Exception {
        return null;
    }

    @Override
    public boolean isDeterministic() throws Exception {
        return true;
    }
}
