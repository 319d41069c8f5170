package SolnoFen;

/** WHEN MATCHED THEN UPDATE SET column = value, ... (ColumnReferences with their values). */
public class MergeUpdateClause extends Expression2 {
    private final ExpressionList<Expression2> assignments;

    public MergeUpdateClause(ExpressionList<Expression2> assignments) {
        this.assignments = assignments;
    }

    public ExpressionList<Expression2> getAssignments() {
        return assignments;
    }
}
