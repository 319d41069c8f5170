package SolnoFen;

import java.util.StringTokenizer;

/** A stage command sent to the server as written: COPY INTO, REMOVE/RM or LIST. */
class StageSqlCommand extends QuotedNameExpression {
    private final String command;

    public StageSqlCommand(String commandText, BaseDialect dialect) {
        super(dialect);
        this.command = commandText;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        return new StageSqlCommand(command, dialect);
    }

    /** The first stage named (@stage...), or null. */
    @Override
    public String getTableName() {
        StringTokenizer tokens = new StringTokenizer(command);
        while (tokens.hasMoreTokens()) {
            String token = unquote(tokens.nextToken());
            if (token.startsWith("@"))
                return token;
        }
        return null;
    }

    @Override
    public String getColumnName() {
        return command;
    }

    @Override
    public String getSql() {
        return command;
    }
}
