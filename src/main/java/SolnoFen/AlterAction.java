/*
 * Base of column actions: AddColumnStatement and AlterColumnStatement pass their column list and
 * fixed ActionType here, and both references stay final.
 */
package SolnoFen;

/** An ALTER TABLE action on columns. */
public abstract class AlterAction extends Statement2 {
    private final ExpressionList<ColumnRule> columns;
    private final ActionType actionType;

    protected AlterAction(ExpressionList<ColumnRule> columns, ActionType actionType) {
        this.columns = columns;
        this.actionType = actionType;
    }

    public ExpressionList<ColumnRule> getColumns() {
        return columns;
    }

    public ActionType getActionType() {
        return actionType;
    }
}
