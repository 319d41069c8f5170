package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/** Parsing and writing helpers for column definitions, data types and function calls. */
public class SqlUtils {

    public static CoreException syntaxError(Token token) {
        return ErrorFactory.create("QueryException", "Syntax error: unexpected [{0}] at position {1}.",
                new Object[] {token.isEnd() ? "end of statement" : token.text, token.start});
    }

    /** The name a word or quoted identifier token stands for. The dialect may be null. */
    public static String parseIdentifier(Token token, BaseDialect dialect) throws CoreException {
        if (token.type != Token.WORD && token.type != Token.QUOTED)
            throw syntaxError(token);
        return token.text;
    }

    /** A column's name; one typed in quotes keeps them, so that it is written in quotes (Dialect.identifier). */
    public static String parseColumnName(Token token, BaseDialect dialect) throws CoreException {
        String name = parseIdentifier(token, dialect);
        return token.type == Token.QUOTED && name.matches("[A-Za-z_][A-Za-z0-9_$]*") ? StringUtils.quoteIdentifier(name, true) : name;
    }

    /** A type name with its arguments; defaultType (may be null) when the definition has no type. */
    public static DefaultInfo parseDataType(TokenParser parser, String defaultType) throws CoreException {
        Token t = parser.peek();
        if (t.type != Token.WORD || isConstraint(t))
            return new DefaultInfo(defaultType, new String[0]);
        parser.next();
        List<String> arguments = new ArrayList<String>();
        if (parser.peek().is("(")) {
            parser.next();
            while (true) {
                Token a = parser.next();
                if (a.type != Token.NUMBER && a.type != Token.WORD)
                    throw syntaxError(a);
                arguments.add(a.text);
                Token separator = parser.next();
                if (separator.is(")"))
                    break;
                if (!separator.is(","))
                    throw syntaxError(separator);
            }
        }
        // TIMESTAMP [(p)] WITH TIME ZONE is the service's TIMESTAMP_TZ.
        if (t.is("TIMESTAMP") && parser.peek().is("WITH")) {
            parser.next();
            parser.expect("TIME");
            parser.expect("ZONE");
            return new DefaultInfo("TIMESTAMP_TZ", arguments.toArray(new String[0]));
        }
        return new DefaultInfo(t.text, arguments.toArray(new String[0]));
    }

    private static boolean isConstraint(Token t) {
        for (String k : new String[] {"NOT", "NULL", "PRIMARY", "UNIQUE", "DEFAULT", "IDENTITY", "AUTOINCREMENT", "AUTO_INCREMENT", "CONSTRAINT"})
            if (t.is(k))
                return true;
        return false;
    }

    /** type, type(size) or type(size,scale). */
    public static String formatDataType(String type, String size, String scale) {
        StringBuilder sb = new StringBuilder(type);
        if (!StringUtils.isEmpty(size)) {
            sb.append("(").append(size);
            if (!StringUtils.isEmpty(scale))
                sb.append(",").append(scale);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * name type [NOT NULL | NULL | PRIMARY KEY | UNIQUE | DEFAULT value | IDENTITY(..) |
     * AUTOINCREMENT(..) | CONSTRAINT name]...
     */
    public static ColumnRule parseColumn(TokenParser parser, String defaultType, BaseDialect dialect) throws CoreException {
        ColumnRule column = new ColumnRule();
        Token name = parser.next();
        column.name = parseIdentifier(name, dialect);
        column.quoted = name.type == Token.QUOTED;
        DefaultInfo type = parseDataType(parser, defaultType);
        column.dataType = type.getTypeName();
        if (type.getArguments().length >= 1)
            column.size = type.getArguments()[0];
        if (type.getArguments().length >= 2)
            column.scale = type.getArguments()[1];
        while (true) {
            Token t = parser.peek();
            if (t.is("NOT")) {
                parser.next();
                parser.expect("NULL");
                column.nullable = false;
            } else if (t.is("NULL")) {
                parser.next();
                column.nullable = true;
            } else if (t.is("PRIMARY")) {
                parser.next();
                parser.expect("KEY");
                column.primaryKey = true;
            } else if (t.is("UNIQUE")) {
                parser.next();
                column.unique = true;
            } else if (t.is("DEFAULT")) {
                parser.next();
                column.defaultValue = readValue(parser);
            } else if (t.is("IDENTITY") || t.is("AUTOINCREMENT") || t.is("AUTO_INCREMENT")) {
                column.autoIncrement = readValue(parser);
            } else if (t.is("CONSTRAINT")) {
                parser.next();
                parseIdentifier(parser.next(), dialect);
            } else {
                return column;
            }
        }
    }

    /** One value as SQL text: a literal, a word, or a call with its parenthesized arguments. */
    private static String readValue(TokenParser parser) throws CoreException {
        StringBuilder sb = new StringBuilder();
        Token t = parser.next();
        if (t.is("-") || t.is("+")) {
            sb.append(t.text);
            t = parser.next();
        }
        if (t.isEnd() || (t.type == Token.SYMBOL && !t.is("(")))
            throw syntaxError(t);
        int depth = 0;
        while (true) {
            if (t.type == Token.STRING)
                sb.append("'").append(t.text.replace("'", "''")).append("'");
            else if (t.type == Token.QUOTED)
                sb.append("\"").append(t.text.replace("\"", "\"\"")).append("\"");
            else
                sb.append(sb.length() > 0 && (t.type == Token.WORD || t.type == Token.NUMBER)
                        && Character.isJavaIdentifierPart(sb.charAt(sb.length() - 1)) ? " " : "")
                        .append(t.text).append(t.is(",") ? " " : "");
            if (t.is("("))
                depth++;
            else if (t.is(")"))
                depth--;
            if (depth == 0 && !parser.peek().is("("))
                return sb.toString();
            t = parser.next();
            if (t.isEnd())
                throw syntaxError(t);
        }
    }

    /** name(arguments); NEGATE(x) is written -x, or -(x) when x is negative or compound. */
    /** CASE(operand or null, when, then, ..., else) as CASE [operand] WHEN when THEN then ... [ELSE else] END. */
    private static String formatCase(ExpressionList<Expression2> parts, Dialect dialect) throws Exception {
        StringBuilder sb = new StringBuilder("CASE");
        if (parts.get(0) != null)
            sb.append(" ").append(dialect.toSql(parts.get(0)));
        int i = 1;
        for (; i + 1 < parts.size(); i += 2)
            sb.append(" WHEN ").append(dialect.toSql(parts.get(i))).append(" THEN ").append(dialect.toSql(parts.get(i + 1)));
        if (i < parts.size())
            sb.append(" ELSE ").append(dialect.toSql(parts.get(i)));
        return sb.append(" END").toString();
    }

    public static String formatFunction(FunctionCall call, Dialect dialect) throws Exception {
        if (StringUtils.equalsIgnoreCase(call.getName(), "NEGATE") && call.getArguments().size() == 1) {
            // A negative or compound argument is parenthesized: "--" starts a comment, and in -a + b
            // the minus binds only to a.
            String argument = dialect.toSql(call.getArguments().get(0));
            return argument.startsWith("-") || call.getArguments().get(0) instanceof FunctionExpression ? "-(" + argument + ")" : "-" + argument;
        }
        if (StringUtils.equalsIgnoreCase(call.getName(), "CASE") && call.getArguments().size() > 2)
            return formatCase(call.getArguments(), dialect);
        StringBuilder sb = new StringBuilder(call.getName()).append("(");
        for (int i = 0; i < call.getArguments().size(); i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(dialect.toSql(call.getArguments().get(i)));
        }
        return sb.append(")").toString();
    }
}
