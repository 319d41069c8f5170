/*
 * A table statement for DROP TABLE. Its IF EXISTS flag starts false and is set afterwards, and
 * accept passes the statement itself to the visitor.
 */
package SolnoFen;

/** DROP TABLE [IF EXISTS] table. */
public class DropTableStatement extends TableStatement {
    private boolean ifExists;

    public DropTableStatement(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public void setIfExists(boolean ifExists) {
        this.ifExists = ifExists;
    }
}
