/*
 * Turns a TokenParser's tokens into a tree of statement and expression nodes by recursive descent,
 * one private method per grammar rule, each reading tokens through peek, next, expect and the
 * local accept helper. statement chooses a rule from the first keyword, then demands the end token
 * and copies the parameters met during the parse onto the result. Expressions descend by
 * precedence: condition (OR), conjunction (AND), negation (NOT), predicate (comparisons, IS NULL,
 * LIKE, IN), expression (+, -, ||), term (*, /, %), unary and primary. The parameters list is
 * state shared by every method of one instance, and each static entry point makes a new instance,
 * so numbering restarts per statement.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The recursive-descent SQL parser. It reads one statement: SELECT (joins, WHERE, GROUP BY,
 * HAVING, ORDER BY, LIMIT, subqueries), INSERT, UPDATE, DELETE, MERGE, CALL, EXEC, CREATE/ALTER/DROP TABLE, COMMIT,
 * and whatever the dialect's parseCommand knows (PUT, GET, COPY, REMOVE, LIST for Snowflake). A
 * statement starting with another word gives null (not parsed). A syntax error is a CoreException
 * of type QueryException.
 */
public class SqlParser {
    /**
     * Words that can't be an unquoted identifier or an alias written without AS, compared
     * upper-cased so case doesn't matter; alias() stops at them, so in "FROM t WHERE x" WHERE
     * isn't taken as t's alias.
     */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "HAVING",
            "ORDER", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "OUTER", "ON", "AND", "OR", "NOT", "AS", "SET", "VALUES",
            "WHEN", "THEN", "USING", "UNION", "INTO", "IS", "IN", "LIKE", "NULL", "BY", "LIMIT", "ANY", "ALL", "SOME", "ESCAPE"));

    /**
     * The single token cursor all methods share; since every rule reads it forward, rules must be
     * called in the order the grammar writes them.
     */
    private final TokenParser p;
    /**
     * Hands identifier parsing, column definitions, ALTER actions and unknown commands to the
     * dialect.
     */
    private final BaseDialect d;
    /**
     * Each parameter node in the order met, shared across subqueries; its size also numbers
     * positional '?' markers in primary.
     */
    private final ExpressionList<ColumnExpression> parameters = new ExpressionList<ColumnExpression>();

    /**
     * Private, so instances come only from the static methods and each starts with an empty
     * parameters list.
     */
    private SqlParser(TokenParser parser, BaseDialect dialect) {
        this.p = parser;
        this.d = dialect;
    }

    public static BaseExpression parse(TokenParser parser) throws Exception {
        return parse(parser, new SnowflakeDialect());
    }

    /** [catalog.][schema.]table at the parser's position, such as the procedure a CALL names. */
    public static FromSource parseTable(TokenParser parser) throws Exception {
        // Reads only the name, with no alias and no end-of-input check.
        return new SqlParser(parser, new SnowflakeDialect()).tableName(false);
    }

    public static BaseExpression parse(TokenParser parser, BaseDialect dialect) throws Exception {
        return new SqlParser(parser, dialect).statement();
    }

    /**
     * Peeks rather than consumes, so each rule's own expect takes its leading keyword.
     */
    private BaseExpression statement() throws Exception {
        Token t = p.peek();
        BaseExpression result;
        // COMMIT is built straight from the parser and returns before the end check and the
        // parameter copy below.
        if (t.is("COMMIT"))
            return new CommitStatement(p, d);
        if (t.is("SELECT"))
            result = select();
        else if (t.is("INSERT"))
            result = insert();
        else if (t.is("UPDATE"))
            result = update();
        else if (t.is("DELETE"))
            result = delete();
        else if (t.is("MERGE"))
            result = merge();
        else if (t.is("CALL") || t.is("EXEC") || t.is("EXECUTE"))
            result = procedure();
        else if (t.is("CREATE") || t.is("ALTER") || t.is("DROP")) {
            // Consumes CREATE, ALTER or DROP; t still holds that keyword for the choice at the end
            // of this branch.
            p.next();
            // TEMPORARY or TEMP is skipped only after CREATE.
            if (t.is("CREATE") && (p.peek().is("TEMPORARY") || p.peek().is("TEMP")))
                p.next();
            // Any object other than TABLE gives null, with the leading keyword (and TEMP) already
            // consumed.
            if (!p.peek().is("TABLE"))
                return null;
            p.next();
            result = t.is("CREATE") ? createTable() : t.is("ALTER") ? alterTable() : dropTable();
        } else {
            // Every other first word goes to the dialect, whose result is returned with no end
            // check and no parameter copy.
            return d.parseCommand(p);
        }
        // The whole input must be used: in "SELECT 1 2" the NUMBER 2 isn't an alias, so it is left
        // here and raises the syntax error.
        Token end = p.next();
        if (!end.isEnd())
            throw SqlUtils.syntaxError(end);
        // Runs after the whole statement, so parameters from subqueries and every clause are
        // included.
        result.getParameters().addAll(parameters);
        return result;
    }

    /**
     * Clauses are read in one fixed order (list, INTO, FROM and joins, WHERE, GROUP BY, HAVING,
     * ORDER BY, LIMIT); a clause out of that order is left unread and fails the caller's end
     * check.
     */
    private JoinNode select() throws Exception {
        p.expect("SELECT");
        JoinNode q = new JoinNode(d);
        if (accept("DISTINCT"))
            q.distinct = true;
        do {
            // Items use expression, not condition, so a bare comparison such as "a = b" isn't one
            // item; its "=" is left for the end check.
            Expression2 item = expression();
            String alias = alias();
            // An item that isn't an Expression is wrapped in a ColumnExpr carrying the alias,
            // which may be null.
            if (!(item instanceof Expression))
                item = new ColumnExpr(alias, item);
            else if (alias != null)
                ((Expression) item).setAlias(alias);
            q.selectList.add(item);
        } while (accept(","));
        // INTO a table, or an export target written as one quoted name ("csv://URI=/a/b.csv").
        if (accept("INTO"))
            q.selectInto = new SelectIntoClause(p.peek().type == Token.QUOTED ? new FromSource(identifier()) : tableReference(), q);
        // The first source begins a chain; each later source is attached to the one before it
        // through setJoin.
        if (accept("FROM")) {
            q.from = tableReference();
            FromSource last = q.from;
            while (true) {
                String type;
                // A comma is an implicit join with neither JOIN nor ON.
                if (accept(","))
                    type = ",";
                else if (accept("CROSS"))
                    type = "CROSS";
                else if (accept("INNER") || p.peek().is("JOIN"))
                    type = "INNER";
                else if (p.peek().is("LEFT") || p.peek().is("RIGHT") || p.peek().is("FULL")) {
                    // Gives "LEFT OUTER", "RIGHT OUTER" or "FULL OUTER"; the word OUTER itself is
                    // optional.
                    type = p.next().text.toUpperCase() + " OUTER";
                    accept("OUTER");
                } else
                    break;
                if (!type.equals(","))
                    p.expect("JOIN");
                FromSource joined = tableReference();
                Expression2 on = null;
                // Inner and outer joins need ON; comma and CROSS joins never take one.
                if (!type.equals(",") && !type.equals("CROSS")) {
                    p.expect("ON");
                    on = condition();
                }
                last.setJoin(type, joined, on);
                // Moving last forward chains joins: "a JOIN b ON x JOIN c ON y" attaches b to a
                // and c to b.
                last = joined;
            }
        }
        if (accept("WHERE"))
            q.where = condition();
        if (accept("GROUP")) {
            p.expect("BY");
            do {
                q.groupBy.add(expression());
            } while (accept(","));
        }
        if (accept("HAVING"))
            q.having = condition();
        if (accept("ORDER")) {
            p.expect("BY");
            do {
                Expression2 item = expression();
                // DESC sets descending; ASC or no keyword leaves it ascending.
                boolean descending = accept("DESC");
                if (!descending)
                    accept("ASC");
                q.orderBy.add(new SortExpression(item, descending));
            } while (accept(","));
        }
        // The limit list holds the count at index 0 and, only with OFFSET, the offset at index 1.
        if (accept("LIMIT")) {
            q.limit.add(expression());
            if (accept("OFFSET"))
                q.limit.add(expression());
        }
        return q;
    }

    /**
     * Reads INSERT INTO table [(columns)] followed either by a SELECT, bare or in parentheses, or
     * by one VALUES row.
     */
    private InsertStatement insert() throws Exception {
        p.expect("INSERT");
        p.expect("INTO");
        InsertStatement s = new InsertStatement(d);
        s.setTable(tableName(false));
        ExpressionList<Expression2> columns = new ExpressionList<Expression2>();
        boolean nested = false;
        if (accept("(")) {
            // A "(" after the table opens either the column list or a parenthesized SELECT; nested
            // records that it belonged to the query.
            nested = p.peek().is("SELECT");
            if (!nested) {
                do {
                    columns.add(new ColumnReference(s.getTable(), columnName()));
                } while (accept(","));
                p.expect(")");
            }
        }
        if (nested || p.peek().is("SELECT") || p.peek().is("(")) {
            // Covers "INSERT INTO t (a) (SELECT ...)", where the query's "(" comes after the
            // column list.
            if (!nested)
                nested = accept("(");
            s.setQuery(select());
            if (nested)
                p.expect(")");
        } else {
            p.expect("VALUES");
            p.expect("(");
            ExpressionList<Expression2> values = expressions();
            p.expect(")");
            // Without a column list, one unnamed column per value is made, so values match by
            // position.
            if (columns.isEmpty())
                for (int i = 0; i < values.size(); i++)
                    columns.add(new ColumnReference(s.getTable(), null));
            // "(a, b) VALUES (1)" fails here as 2 columns but 1 values.
            if (columns.size() != values.size())
                throw ErrorFactory.create("QueryException", "Syntax error: {0} columns but {1} values.", new Object[] {columns.size(), values.size()});
            // Each value becomes the source of the column at the same position.
            for (int i = 0; i < values.size(); i++)
                ((Expression) columns.get(i)).source = values.get(i);
        }
        // In the query form the list holds only the named columns, or is empty when none were
        // written.
        s.setColumns(columns);
        return s;
    }

    private UpdateStatement update() throws Exception {
        p.expect("UPDATE");
        UpdateStatement s = new UpdateStatement(d);
        s.setTable(tableName(true));
        // "UPDATE t SELECT ..." takes no SET or WHERE and returns at once.
        if (p.peek().is("SELECT")) {
            // A batch UPDATE: each row of the SELECT sets the columns of its names (SET c = @c).
            s.setSourceQuery(select());
            s.setColumns(batchColumns(s.getTable(), s.getSourceQuery()));
            return s;
        }
        p.expect("SET");
        s.setColumns(assignments(s.getTable()));
        // Without WHERE no condition is set.
        if (accept("WHERE"))
            s.setWhere(condition());
        return s;
    }

    private DeleteStatement delete() throws Exception {
        p.expect("DELETE");
        p.expect("FROM");
        FromSource table = tableName(true);
        // A batch DELETE returns a MergeQuery, not a DeleteStatement.
        if (p.peek().is("SELECT")) {
            // A batch DELETE: the rows matching the SELECT's rows on the keys.
            MergeQuery m = new MergeQuery(d);
            m.setTable(table);
            m.setQueryTerm(select());
            m.setColumns(batchColumns(table, m.getQueryTerm()));
            return m;
        }
        DeleteStatement s = new DeleteStatement(d);
        s.setTable(table);
        if (accept("WHERE"))
            s.setWhere(condition());
        return s;
    }

    /** The columns a batch statement's rows give, each the value of the row's column of its name. */
    private static ExpressionList<Expression2> batchColumns(FromSource table, QueryBlock rows) {
        // One column per query column; its value is a ColumnExpression of the same name, the node
        // type parameter() makes, but it isn't added to parameters.
        ExpressionList<Expression2> columns = new ExpressionList<Expression2>();
        for (Object c : rows.getColumns()) {
            String name = ((Expression) c).getName();
            columns.add(new ColumnReference(table, name, new ColumnExpression(name)));
        }
        return columns;
    }

    /**
     * Reads MERGE INTO target [alias] USING source ON condition, then one or more WHEN clauses
     * kept in the order written.
     */
    private MergeNode merge() throws Exception {
        p.expect("MERGE");
        p.expect("INTO");
        MergeNode m = new MergeNode(d);
        m.setTarget(tableName(true));
        p.expect("USING");
        m.setSource(tableReference());
        p.expect("ON");
        m.setCondition(condition());
        do {
            p.expect("WHEN");
            // WHEN MATCHED allows UPDATE SET or DELETE; WHEN NOT MATCHED allows only INSERT.
            boolean not = accept("NOT");
            p.expect("MATCHED");
            p.expect("THEN");
            if (!not && accept("UPDATE")) {
                p.expect("SET");
                m.getClauses().add(new MergeUpdateClause(assignments(m.getTarget())));
            } else if (!not && accept("DELETE")) {
                m.getClauses().add(new MergeDeleteClause());
            } else if (not) {
                p.expect("INSERT");
                // Unlike the INSERT statement, this INSERT needs its column list.
                ExpressionList<Expression2> columns = new ExpressionList<Expression2>();
                p.expect("(");
                do {
                    columns.add(new ColumnReference(m.getTarget(), columnName()));
                } while (accept(","));
                p.expect(")");
                p.expect("VALUES");
                p.expect("(");
                ExpressionList<Expression2> values = expressions();
                p.expect(")");
                if (columns.size() != values.size())
                    throw ErrorFactory.create("QueryException", "Syntax error: {0} columns but {1} values.", new Object[] {columns.size(), values.size()});
                for (int i = 0; i < values.size(); i++)
                    ((Expression) columns.get(i)).source = values.get(i);
                m.getClauses().add(new MergeInsertClause(columns));
            } else {
                // Reached by WHEN MATCHED THEN with anything else, such as INSERT; the error names
                // that token.
                throw SqlUtils.syntaxError(p.peek());
            }
        } while (p.peek().is("WHEN"));
        return m;
    }

    private ProcedureStatement procedure() throws Exception {
        // Consumes the keyword; exec is true for EXEC and EXECUTE.
        boolean exec = !p.next().is("CALL");
        // Dotted parts are joined, so "CALL db.sch.proc(1)" names "db.sch.proc".
        String name = qualifiedName();
        ExpressionList<Expression2> arguments = new ExpressionList<Expression2>();
        // CALL needs parentheses, possibly empty; EXEC takes a comma list with none, running up to
        // the end.
        if (!exec) {
            p.expect("(");
            if (!accept(")")) {
                arguments = expressions();
                p.expect(")");
            }
        } else if (!p.peek().isEnd()) {
            arguments = expressions();
        }
        return new ProcedureStatement(d, name, arguments, exec);
    }

    /**
     * Each comma-separated entry is a column definition, a FOREIGN KEY (optionally after
     * CONSTRAINT name) or a PRIMARY KEY list.
     */
    private CreateTableStatement createTable() throws Exception {
        CreateTableStatement s = new CreateTableStatement(d);
        s.setTable(tableName(false));
        p.expect("(");
        ExpressionList<ColumnRule> columns = new ExpressionList<ColumnRule>();
        do {
            // Entries starting with PRIMARY, CONSTRAINT or FOREIGN bypass the dialect; if the
            // dialect returns null the entry falls through to the constraint branch.
            ColumnRule column = p.peek().is("PRIMARY") || p.peek().is("CONSTRAINT") || p.peek().is("FOREIGN") ? null : d.parseColumnDefinition(p);
            if (column != null) {
                columns.add(column);
                // An inline REFERENCES makes a one-column foreign key without a constraint name.
                if (p.peek().is("REFERENCES"))
                    references(s, null, Arrays.asList(column.name));
                continue;
            }
            // The CONSTRAINT name is passed on only for a FOREIGN KEY; before PRIMARY KEY it isn't
            // stored.
            String constraint = accept("CONSTRAINT") ? identifier() : null;
            if (accept("FOREIGN")) {
                p.expect("KEY");
                references(s, constraint, names());
                continue;
            }
            p.expect("PRIMARY");
            p.expect("KEY");
            p.expect("(");
            do {
                String key = identifier();
                ColumnRule match = null;
                // Case-insensitive search of columns defined so far, so PRIMARY KEY(id) before
                // id's definition is an error; with duplicate names the last one matches.
                for (ColumnRule c : columns)
                    if (StringUtils.equalsIgnoreCase(c.name, key))
                        match = c;
                if (match == null)
                    throw ErrorFactory.create("QueryException", "Primary key column [{0}] is not defined.", new Object[] {key});
                // Each listed name is marked, so a composite key marks several columns.
                match.primaryKey = true;
            } while (accept(","));
            p.expect(")");
        } while (accept(","));
        p.expect(")");
        s.setColumns(columns);
        return s;
    }

    /** REFERENCES table [(columns)] of the foreign key on columns. */
    private void references(CreateTableStatement s, String name, List<String> columns) throws Exception {
        // One ForeignKeyInfo per local column, numbered from 1, paired by position with the
        // referenced columns; "FOREIGN KEY (a, b) REFERENCES p(x)" gives a→x as 1 and b→null as 2.
        p.expect("REFERENCES");
        FromSource table = tableName(false);
        // Without a column list every referenced column is null.
        List<String> keys = p.peek().is("(") ? names() : new ArrayList<String>();
        for (int i = 0; i < columns.size(); i++)
            s.getForeignKeys().add(new ForeignKeyInfo((short) (i + 1), table.getCatalog(), table.getSchema(), table.getTableName(),
                    i < keys.size() ? keys.get(i) : null, null, null, null, columns.get(i), null, name, 0, null));
    }

    /** (name, ...) */
    private List<String> names() throws Exception {
        List<String> names = new ArrayList<String>();
        p.expect("(");
        do {
            names.add(identifier());
        } while (accept(","));
        p.expect(")");
        return names;
    }

    private AlterTableStatement alterTable() throws Exception {
        AlterTableStatement s = new AlterTableStatement(d);
        s.setTable(tableName(false));
        // Everything after the table name is read by the dialect.
        s.setAction(d.parseAlterAction(p));
        return s;
    }

    private DropTableStatement dropTable() throws Exception {
        DropTableStatement s = new DropTableStatement(d);
        // IF EXISTS is accepted only before the table name.
        if (accept("IF")) {
            p.expect("EXISTS");
            s.setIfExists(true);
        }
        s.setTable(tableName(false));
        return s;
    }

    private ExpressionList<Expression2> assignments(FromSource table) throws Exception {
        ExpressionList<Expression2> columns = new ExpressionList<Expression2>();
        do {
            String name = columnName();
            // A qualified target such as t.col or s.t.col keeps only its last part.
            while (accept("."))
                name = columnName();
            p.expect("=");
            // The value uses expression, so a comparison must be parenthesized.
            columns.add(new ColumnReference(table, name, expression()));
        } while (accept(","));
        return columns;
    }

    /** [catalog.][schema.]table [[AS] alias] */
    private FromSource tableName(boolean withAlias) throws Exception {
        List<Token> parts = new ArrayList<Token>();
        qualifiedName(parts);
        // Only UPDATE, DELETE and MERGE targets read an alias; elsewhere a following word is left
        // for the next rule.
        return table(parts, withAlias ? alias() : null);
    }

    /** A table, a table function or a parenthesized subquery, with its alias. */
    private FromSource tableReference() throws Exception {
        // A "(" here always starts a subquery, whose alias is optional.
        if (accept("(")) {
            JoinNode sub = select();
            p.expect(")");
            return new FromSource(sub, alias());
        }
        List<Token> parts = new ArrayList<Token>();
        String name = qualifiedName(parts);
        // A name followed by "(" is a table function; empty parentheses give no arguments.
        if (accept("(")) {
            ExpressionList<Expression2> arguments = p.peek().is(")") ? new ExpressionList<Expression2>() : expressions();
            p.expect(")");
            return new FromSource(name, arguments, alias());
        }
        return table(parts, alias());
    }

    /** [catalog.][schema.]table of the name's parts; a part typed in quotes is one name, written in quotes. */
    private static FromSource table(List<Token> parts, String alias) {
        // The last part is the table, the one before the schema and the one before that the
        // catalog; "a.b.c.d" gives catalog b, schema c, table d, and a is ignored.
        int n = parts.size();
        FromSource f = new FromSource(n > 2 ? parts.get(n - 3).text : null, n > 1 ? parts.get(n - 2).text : null, parts.get(n - 1).text, alias);
        // setQuoted is called with the text of each part typed in quotes.
        for (Token t : parts)
            if (t.type == Token.QUOTED)
                f.setQuoted(t.text);
        return f;
    }

    private String alias() throws Exception {
        // After AS the identifier is required and still rejects reserved words.
        if (accept("AS"))
            return identifier();
        Token t = p.peek();
        // Without AS only a quoted token or an unreserved word not starting with '@' counts, so
        // numbers, symbols and @name parameters are never taken as aliases.
        if (t.type == Token.QUOTED || (t.type == Token.WORD && !RESERVED.contains(t.text.toUpperCase()) && !t.text.startsWith("@")))
            return identifier();
        return null;
    }

    private String identifier() throws Exception {
        // Always consumes one token; only an unquoted reserved word is rejected here, and any
        // other token goes to SqlUtils.parseIdentifier.
        Token t = p.next();
        if (t.type == Token.WORD && RESERVED.contains(t.text.toUpperCase()))
            throw SqlUtils.syntaxError(t);
        return SqlUtils.parseIdentifier(t, d);
    }

    /** A column's name, in quotes when typed in quotes (SqlUtils.parseColumnName). */
    private String columnName() throws Exception {
        // Peeks first so parseColumnName sees the same token identifier then consumes and checks;
        // identifier's own result is discarded.
        Token t = p.peek();
        identifier();
        return SqlUtils.parseColumnName(t, d);
    }

    private String qualifiedName() throws Exception {
        return qualifiedName(new ArrayList<Token>());
    }

    /** The name with its parts joined by '.'; the parts' tokens go to parts. */
    private String qualifiedName(List<Token> parts) throws Exception {
        // Each part's token is kept before identifier consumes it, so table() can tell which parts
        // were quoted.
        parts.add(p.peek());
        StringBuilder sb = new StringBuilder(identifier());
        while (accept(".")) {
            parts.add(p.peek());
            sb.append(".").append(identifier());
        }
        return sb.toString();
    }

    private ExpressionList<Expression2> expressions() throws Exception {
        ExpressionList<Expression2> list = new ExpressionList<Expression2>();
        do {
            // Items are full conditions, so VALUES rows and argument lists may hold comparisons
            // and AND/OR.
            list.add(condition());
        } while (accept(","));
        return list;
    }

    private Expression2 condition() throws Exception {
        Expression2 left = conjunction();
        // OR binds loosest and groups left: "a OR b OR c" becomes (a OR b) OR c.
        while (accept("OR"))
            left = new ComparisonExpression(left, LogicalOperator.Or, conjunction());
        return left;
    }

    private Expression2 conjunction() throws Exception {
        Expression2 left = negation();
        // AND binds tighter than OR: "a OR b AND c" becomes a OR (b AND c).
        while (accept("AND"))
            left = new ComparisonExpression(left, LogicalOperator.And, negation());
        return left;
    }

    private Expression2 negation() throws Exception {
        // Recursion allows NOT NOT x; NOT covers the whole predicate, so "NOT a = b" is NOT (a =
        // b).
        if (accept("NOT"))
            return new NotExpression(negation());
        return predicate();
    }

    private Expression2 predicate() throws Exception {
        Expression2 left = expression();
        Token t = p.peek();
        // Only a SYMBOL token can be an operator, and only when ComparisonOperator.fromSql returns
        // one.
        ComparisonOperator op = t.type == Token.SYMBOL ? ComparisonOperator.fromSql(t.text) : null;
        if (op != null) {
            p.next();
            String quantifier = null;
            // ANY, ALL and SOME need a parenthesized SELECT on the right.
            if (p.peek().is("ANY") || p.peek().is("ALL") || p.peek().is("SOME")) {
                quantifier = p.next().text.toUpperCase();
                p.expect("(");
                JoinNode sub = select();
                p.expect(")");
                return new ComparisonPredicate(left, op, quantifier, sub);
            }
            // One comparison per predicate: after "a = b" a further "= c" is left unread for the
            // caller.
            return new ComparisonPredicate(left, op, expression());
        }
        if (accept("IS")) {
            boolean not = accept("NOT");
            p.expect("NULL");
            return new IsNullExpression(left, not);
        }
        // This NOT is the infix form in "x NOT LIKE" or "x NOT IN"; after it only those two words
        // are allowed.
        boolean not = accept("NOT");
        if (accept("LIKE")) {
            Expression2 pattern = expression();
            Expression2 escape = accept("ESCAPE") ? expression() : null;
            return new ComparisonPredicate(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, null, pattern, escape);
        }
        if (accept("IN")) {
            p.expect("(");
            // The choice between subquery and value list rests on whether SELECT follows the "(".
            InExpression in = p.peek().is("SELECT") ? new InExpression(left, null, select(), not) : new InExpression(left, expressions(), null, not);
            p.expect(")");
            return in;
        }
        if (not)
            throw SqlUtils.syntaxError(p.peek());
        return left;
    }

    private Expression2 expression() throws Exception {
        Expression2 left = term();
        // +, - and || share one level and group left: "a - b + c" becomes (a - b) + c, each a
        // BinaryArguments keyed by the operator text.
        while (p.peek().is("+") || p.peek().is("-") || p.peek().is("||"))
            left = new FunctionExpression(null, new BinaryArguments(p.next().text, left, term()));
        return left;
    }

    private Expression2 term() throws Exception {
        Expression2 left = unary();
        // These bind tighter than +: "a + b * c" becomes a + (b * c).
        while (p.peek().is("*") || p.peek().is("/") || p.peek().is("%"))
            left = new FunctionExpression(null, new BinaryArguments(p.next().text, left, unary()));
        return left;
    }

    private Expression2 unary() throws Exception {
        // Minus recurses, so "--x" is NEGATE(NEGATE(x)); a unary plus is dropped.
        if (accept("-")) {
            ExpressionList<Expression2> argument = new ExpressionList<Expression2>();
            argument.add(unary());
            return new FunctionCall("NEGATE", argument);
        }
        accept("+");
        return primary();
    }

    private Expression2 primary() throws Exception {
        Token t = p.next();
        // Literal text is kept as typed, tagged NUMBER or STRING.
        if (t.type == Token.NUMBER)
            return new ColumnExpression(SqlType.NUMBER, t.text);
        if (t.type == Token.STRING)
            return new ColumnExpression(SqlType.STRING, t.text);
        if (t.is("?"))
            return parameter("@" + (parameters.size() + 1));
        if (t.is("*"))
            return new AllColumnsExpression();
        // A "(" holds either a subquery or a grouped condition; the wrapper keeps the grouping.
        if (t.is("(")) {
            if (p.peek().is("SELECT")) {
                JoinNode sub = select();
                p.expect(")");
                return sub;
            }
            Expression2 inner = condition();
            p.expect(")");
            return new ExpressionWrapper(inner);
        }
        // Tested before the single '@' rule because "@@" words also start with '@'; they become
        // wrapped column expressions, not parameters.
        if (t.type == Token.WORD && t.text.startsWith("@@"))
            return new ExpressionWrapper(new ColumnExpression(t.text));
        // @name or :name words are parameters named as typed.
        if (t.type == Token.WORD && (t.text.startsWith("@") || t.text.startsWith(":")))
            return parameter(t.text);
        if (t.is("NULL"))
            return new ColumnExpression(SqlValue.nullValue());
        if (t.is("TRUE") || t.is("FALSE"))
            return new ColumnExpression(SqlType.BOOLEAN, t.text.toUpperCase());
        if (t.type == Token.WORD && t.is("CASE"))
            return caseExpression();
        // Covers a ':' read as its own symbol with the name as the next word, giving the same
        // ":name".
        if (t.type == Token.SYMBOL && t.is(":") && p.peek().type == Token.WORD)
            return parameter(":" + p.next().text);
        // LEFT and RIGHT followed by ( are the functions, not joins.
        if (t.type != Token.QUOTED && (t.type != Token.WORD || RESERVED.contains(t.text.toUpperCase()) && !((t.is("LEFT") || t.is("RIGHT")) && p.peek().is("("))))
            throw SqlUtils.syntaxError(t);
        // The qualifier gathers all but the last part: "a.b.c" gives qualifier "a.b" and name "c".
        StringBuilder qualifier = null;
        String name = t.text;
        Token last = t;
        while (accept(".")) {
            qualifier = qualifier == null ? new StringBuilder(name) : qualifier.append(".").append(name);
            // "t.*" or "s.t.*" gives all columns of that qualifier.
            if (accept("*"))
                return new AllColumnsExpression(qualifier.toString());
            // Tracks the final part's token so the column name keeps its quoting.
            last = p.peek();
            name = identifier();
        }
        if (accept("(")) {
            // A qualified function keeps its dots, as in sch.fn(1).
            String function = qualifier == null ? name : qualifier + "." + name;
            ExpressionList<Expression2> arguments = p.peek().is(")") ? new ExpressionList<Expression2>() : expressions();
            p.expect(")");
            return new FunctionCall(function, arguments);
        }
        return new ColumnReference(qualifier == null ? null : qualifier.toString(), SqlUtils.parseColumnName(last, d));
    }

    /** CASE [operand] WHEN w THEN v ... [ELSE e] END, as the call CASE(operand or null, w, v, ..., e). */
    private FunctionCall caseExpression() throws Exception {
        // The list is the operand or null, each WHEN and THEN value, then ELSE only if written;
        // "CASE x WHEN 1 THEN 'a' ELSE 'b' END" gives [x, 1, 'a', 'b'], so an even size means an
        // ELSE is present.
        ExpressionList<Expression2> parts = new ExpressionList<Expression2>();
        // The operand uses expression; the WHEN, THEN and ELSE values use condition.
        parts.add(p.peek().is("WHEN") ? null : expression());
        do {
            p.expect("WHEN");
            parts.add(condition());
            p.expect("THEN");
            parts.add(condition());
        } while (p.peek().is("WHEN"));
        if (accept("ELSE"))
            parts.add(condition());
        p.expect("END");
        return new FunctionCall("CASE", parts);
    }

    /**
     * Registers the node in order, which statement copies onto the result and primary counts for
     * '?' numbering.
     */
    private ColumnExpression parameter(String name) {
        ColumnExpression parameter = new ColumnExpression(name);
        parameters.add(parameter);
        return parameter;
    }

    private boolean accept(String s) throws CoreException {
        // Consumes the token only on a match, so a false result leaves the cursor unchanged.
        if (!p.peek().is(s))
            return false;
        p.next();
        return true;
    }
}
