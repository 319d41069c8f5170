/*
 * Holds an ADD action as built by BaseDialect.parseAlterAction: a list with one column definition,
 * plus flags for whether COLUMN and IF NOT EXISTS appeared.
 */
package SolnoFen;

/** ADD [COLUMN] [IF NOT EXISTS] definition. */
public class AddColumnStatement extends AlterAction {
    private final boolean columnKeyword;
    private final boolean ifNotExists;

    public AddColumnStatement(ExpressionList<ColumnRule> columns, boolean columnKeyword, boolean ifNotExists) {
        super(columns, ActionType.ADD_COLUMN);
        this.columnKeyword = columnKeyword;
        this.ifNotExists = ifNotExists;
    }

    public boolean hasColumnKeyword() {
        return columnKeyword;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }
}
