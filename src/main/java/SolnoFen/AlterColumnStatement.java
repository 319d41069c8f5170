package SolnoFen;

/** ALTER COLUMN name to a new type. */
public class AlterColumnStatement extends AlterAction {

    public AlterColumnStatement(ExpressionList<ColumnRule> columns) {
        super(columns, ActionType.ALTER_COLUMN);
    }
}
