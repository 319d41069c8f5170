package SolnoFen;

/** WHEN NOT MATCHED THEN INSERT (columns) VALUES (values): ColumnReferences with their values. */
public class MergeInsertClause extends Expression2 {
    private final ExpressionList<Expression2> columns;

    public MergeInsertClause(ExpressionList<Expression2> columns) {
        this.columns = columns;
    }

    public ExpressionList<Expression2> getColumns() {
        return columns;
    }
}
