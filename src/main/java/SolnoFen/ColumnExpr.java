package SolnoFen;

/** A select item that is a value rather than a column or call, with the name it is given. */
public class ColumnExpr extends Expression {

    public ColumnExpr(String name, Expression2 value) {
        this.name = name;
        this.alias = name;
        this.source = value;
    }

    /** The item is a constant when its value is one. */
    @Override
    public boolean hasSqlValue() {
        return source != null && source.hasSqlValue();
    }

    @Override
    public SqlValue getSqlValue() {
        return source != null ? source.getSqlValue() : super.getSqlValue();
    }

    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        return source.evaluate(context, row);
    }
}
