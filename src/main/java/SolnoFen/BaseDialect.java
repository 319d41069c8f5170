package SolnoFen;

import java.util.Map;

/**
 * The hooks a database dialect gives the parser and the SQL writer (Dialect). A hook that returns
 * null leaves the part to the writer's default.
 */
public class BaseDialect implements Cloneable {
    private String parameterFormat = "?";

    public BaseDialect() {
    }

    /** Starts from the settings of parent, when there is one. */
    public BaseDialect(BaseDialect parent) {
        if (parent != null)
            this.parameterFormat = parent.parameterFormat;
    }

    public void configure(Map<String, String> settings) {
        if (settings.get("ParameterFormat") != null)
            this.parameterFormat = settings.get("ParameterFormat");
    }

    public String getName() {
        return getDialectInfo().getName();
    }

    /** How a bind parameter is written; {0} takes the parameter's name without its first character. */
    public String getParameterFormat() {
        return parameterFormat;
    }

    public Database getDialectInfo() {
        return Database.DEFAULT;
    }

    public BaseDialect copy() {
        try {
            return (BaseDialect) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** text with its closing quote characters escaped, ready to stand between the quotes. */
    public String escape(String text, String openQuote, String closeQuote) throws Exception {
        return text == null || StringUtils.isEmpty(closeQuote) ? text : text.replace(closeQuote, closeQuote + closeQuote);
    }

    public String getAlterSql(Statement2 action) throws Exception {
        return null;
    }

    public String getColumnDefinition(ColumnRule column) throws Exception {
        return null;
    }

    public String getPrimaryKeyClause(ExpressionList<ColumnRule> columns) throws Exception {
        return null;
    }

    public String getExpressionSql(Expression2 expression) throws Exception {
        return null;
    }

    public String getQualifiedName(FromSource table) throws Exception {
        return null;
    }

    public String quoteName(Expression expression) throws Exception {
        return null;
    }

    /** The SQL text of a client command node (PUT, GET, stage commands). */
    public String extractText(BaseExpression command) throws Exception {
        return null;
    }

    /** A statement this dialect alone knows, starting at the token ahead; null if none. */
    public BaseExpression parseCommand(TokenParser parser) throws Exception {
        return null;
    }

    public ColumnRule parseColumnDefinition(TokenParser parser) throws Exception {
        return SqlUtils.parseColumn(parser, null, this);
    }

    /**
     * ADD [COLUMN] [IF NOT EXISTS] definition, DROP [COLUMN] [IF EXISTS] name, or
     * ALTER|MODIFY [COLUMN] name [SET DATA] [TYPE] type.
     */
    public Statement2 parseAlterAction(TokenParser parser) throws Exception {
        Token token = parser.next();
        ExpressionList<ColumnRule> columns = new ExpressionList<ColumnRule>();
        if (token.is("ADD")) {
            boolean columnKeyword = skip(parser, "COLUMN");
            boolean ifNotExists = skip(parser, "IF");
            if (ifNotExists) {
                parser.expect("NOT");
                parser.expect("EXISTS");
            }
            columns.add(parseColumnDefinition(parser));
            return new AddColumnStatement(columns, columnKeyword, ifNotExists);
        } else if (token.is("DROP")) {
            skip(parser, "COLUMN");
            boolean ifExists = skip(parser, "IF");
            if (ifExists)
                parser.expect("EXISTS");
            ColumnRule column = new ColumnRule();
            column.name = SqlUtils.parseColumnName(parser.next(), this);
            columns.add(column);
            return new DropColumnStatement(columns, ifExists);
        } else if (token.is("ALTER") || token.is("MODIFY")) {
            skip(parser, "COLUMN");
            ColumnRule column = new ColumnRule();
            column.name = SqlUtils.parseIdentifier(parser.next(), this);
            if (skip(parser, "SET")) {
                parser.expect("DATA");
                parser.expect("TYPE");
            } else {
                skip(parser, "TYPE");
            }
            DefaultInfo type = SqlUtils.parseDataType(parser, null);
            column.dataType = type.getTypeName();
            if (type.getArguments().length >= 1)
                column.size = type.getArguments()[0];
            if (type.getArguments().length >= 2)
                column.scale = type.getArguments()[1];
            columns.add(column);
            return new AlterColumnStatement(columns);
        }
        throw SqlUtils.syntaxError(token);
    }

    private static boolean skip(TokenParser parser, String keyword) throws CoreException {
        if (!parser.peek().is(keyword))
            return false;
        parser.next();
        return true;
    }
}
