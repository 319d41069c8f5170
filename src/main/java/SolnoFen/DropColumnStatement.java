/*
 * An ALTER action that drops the given columns. It also records whether IF EXISTS was written, a
 * flag that is fixed when the action is built.
 */
package SolnoFen;

/** DROP COLUMN [IF EXISTS] name. */
public class DropColumnStatement extends AlterAction {
    private final boolean ifExists;

    public DropColumnStatement(ExpressionList<ColumnRule> columns, boolean ifExists) {
        super(columns, ActionType.DROP_COLUMN);
        this.ifExists = ifExists;
    }

    public boolean isIfExists() {
        return ifExists;
    }
}
