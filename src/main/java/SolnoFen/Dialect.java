/*
 * Writes a syntax tree back as SQL text for one dialect. toSql is the entry point: it tracks
 * nesting depth, clears the collected parameter names at the outermost call and hands each node to
 * write. write dispatches by node type to helpers such as select, insert, merge and createTable,
 * which call toSql again for sub-expressions. In several places the BaseDialect hooks are tried
 * first, and the generic text is written when a hook returns null. The builder calls setStatement,
 * then setTable, then setColumnRules or setColumns, then build, because the setters cast the
 * stored statement.
 */
package SolnoFen;

/**
 * The SQL writer: turns a syntax tree back into SQL text for one dialect. The dialect's hooks are
 * asked first; where a hook returns null the generic SQL below is written.
 */
public class Dialect {
    /**
     * Never null: the constructor puts a plain BaseDialect in place of null.
     */
    private final BaseDialect dialect;
    /**
     * Supplies the quote characters that identifier and quoted write with. It starts as the
     * dialect's own info, and setDatabase can replace it.
     */
    private Database database;
    /**
     * Nesting level of toSql calls: 0 while nothing is being written, 1 for the outermost node.
     */
    private int depth;
    /**
     * Parameter names met while writing, in order; cleared when a new outermost toSql begins.
     */
    private final java.util.List<String> bindNames = new java.util.ArrayList<String>();

    public Dialect(BaseDialect dialect) {
        this.dialect = dialect == null ? new BaseDialect() : dialect;
        this.database = this.dialect.getDialectInfo();
    }

    public static Dialect forDialect(BaseDialect dialect) {
        return new Dialect(dialect);
    }

    /** The generic writer (no dialect's hooks), for a statement built with setStatement ... build. */
    public static Dialect create() {
        return new Dialect((BaseDialect) null);
    }

    /**
     * The statement the builder calls fill in; null until setStatement.
     */
    private BaseExpression statement;

    /** A CREATE TABLE or INSERT to build: its table, then its column rules or columns. */
    public void setStatement(BaseExpression statement) {
        this.statement = statement;
    }

    public void setTable(FromSource table) {
        // Precondition: setStatement gave a CreateTableStatement or an InsertStatement, since
        // anything else fails in the cast.
        if (statement instanceof CreateTableStatement) ((CreateTableStatement) statement).setTable(table);
        else ((InsertStatement) statement).setTable(table);
    }

    /**
     * Only valid for a CREATE TABLE; for any other statement the cast fails.
     */
    public void setColumnRules(ExpressionList rules) {
        ((CreateTableStatement) statement).setColumns(rules);
    }

    /** An INSERT's columns, each with its value as its source. */
    public void setColumns(ExpressionList columns) {
        ((InsertStatement) statement).setColumns(columns);
    }

    /** The values are the columns' sources (setColumns); a list other than the columns is an error. */
    public void setValues(ExpressionList values) throws CoreException {
        // Compares by identity: values must be the very list given to setColumns, because insert
        // writes each column's source as its value. Nothing is stored here.
        if (values != ((InsertStatement) statement).getColumns())
            throw new CoreException("QueryException", "The values of an INSERT are given with its columns.");
    }

    public String build() throws Exception {
        // Written at depth 0, so the bind names restart for the built statement.
        return toSql(statement);
    }

    /** Snowflake, SqlServer or Sqlite. */
    public static Dialect forName(String name) throws CoreException {
        // Names match ignoring case, so sqlserver also selects SqlServerDialect; any other name
        // throws.
        if (StringUtils.equalsIgnoreCase(name, "Snowflake"))
            return new Dialect(new SnowflakeDialect());
        if (StringUtils.equalsIgnoreCase(name, "SqlServer"))
            return new Dialect(new SqlServerDialect());
        if (StringUtils.equalsIgnoreCase(name, "Sqlite"))
            return new Dialect(new SqliteDialect());
        throw new CoreException("QueryException", "Unknown dialect: " + name);
    }

    /** The identifier quotes to write with. */
    public void setDatabase(Database database) {
        this.database = database;
    }

    /** There is one way to write each dialect, so the options change nothing. */
    private boolean execAsCall;

    /** With the EXEC extension an EXEC is written as the CALL the service runs, one marker an argument. */
    public void addExtension(ExecWriterExtension extension) {
        // The extension object is not kept; only the flag is set, and it changes how write renders
        // an EXEC ProcedureStatement.
        this.execAsCall = true;
    }

    public void setOptions(SqlOptions options) {
    }

    public String render(Expression2 node) throws Exception {
        return toSql(node);
    }

    public String toSql(Expression2 node) throws Exception {
        // Only the outermost call clears the names, so nested writes append to the same list and
        // getBindNames covers the whole statement.
        if (depth == 0)
            bindNames.clear();
        depth++;
        try {
            return write(node);
        } finally {
            // Runs even when write throws, so a failed write still returns depth to 0 and the next
            // call clears the names.
            depth--;
        }
    }

    /** The names of the parameters the last statement was written with, in the order written. */
    public String[] getBindNames() {
        // Returns a new array, so later writes do not change it.
        return bindNames.toArray(new String[0]);
    }

    /** [catalog.][schema.]table as this dialect writes it. */
    public String tableToSql(FromSource table) throws Exception {
        return table(table);
    }

    private String write(Expression2 node) throws Exception {
        // A missing node is written as the SQL literal NULL.
        if (node == null)
            return "NULL";
        // Only nodes that are not BaseExpression are offered to the dialect hook; a BaseExpression
        // always gets the generic text below.
        if (!(node instanceof BaseExpression)) {
            String hooked = dialect.getExpressionSql(node);
            if (hooked != null)
                return hooked;
        }
        // A query block reached through a nested toSql (depth above 1) is parenthesised as a
        // subquery, and the outermost one is written bare. IN subqueries and nested FROM sources
        // call select directly and add their own parentheses.
        if (node instanceof QueryBlock)
            return depth > 1 ? "(" + select((QueryBlock) node) + ")" : select((QueryBlock) node);
        if (node instanceof QuotedNameExpression) {
            // Uses the dialect's text for the quoted name when it gives one, otherwise the node's
            // own SQL.
            String text = dialect.extractText((BaseExpression) node);
            return text != null ? text : ((BaseExpression) node).getSql();
        }
        if (node instanceof CommitStatement)
            return "COMMIT";
        if (node instanceof InsertStatement)
            return insert((InsertStatement) node);
        if (node instanceof UpdateStatement) {
            UpdateStatement u = (UpdateStatement) node;
            return "UPDATE " + table(u.getTable()) + " SET " + assignments(u.getColumns()) + where(u.getCondition());
        }
        if (node instanceof DeleteStatement) {
            DeleteStatement d = (DeleteStatement) node;
            return "DELETE FROM " + table(d.getTable()) + (d.getSource() != null ? " USING " + table(d.getSource()) : "") + where(d.getCondition());
        }
        if (node instanceof MergeNode)
            return merge((MergeNode) node);
        if (node instanceof ProcedureStatement) {
            ProcedureStatement p = (ProcedureStatement) node;
            // With the EXEC extension the argument values are not written; each argument becomes a
            // ? marker, so EXEC p 1, 'a' becomes CALL p(?, ?).
            if (p.isExec() && this.execAsCall) {
                StringBuilder markers = new StringBuilder();
                for (int i = 0; i < p.getArguments().size(); i++) markers.append(i > 0 ? ", " : "").append("?");
                return "CALL " + p.getName() + "(" + markers + ")";
            }
            // Without it, EXEC writes its arguments after a space (just EXEC name when there are
            // none), and CALL puts them in parentheses.
            return p.isExec() ? "EXEC " + p.getName() + (p.getArguments().isEmpty() ? "" : " " + list(p.getArguments()))
                    : "CALL " + p.getName() + "(" + list(p.getArguments()) + ")";
        }
        if (node instanceof CreateTableStatement)
            return createTable((CreateTableStatement) node);
        if (node instanceof DropTableStatement) {
            DropTableStatement d = (DropTableStatement) node;
            return "DROP TABLE " + (d.isIfExists() ? "IF EXISTS " : "") + table(d.getTable());
        }
        if (node instanceof AlterTableStatement) {
            AlterTableStatement a = (AlterTableStatement) node;
            // The dialect's text for the action wins; otherwise alterAction writes it, which needs
            // an AlterAction.
            String action = dialect.getAlterSql(a.getAction());
            return "ALTER TABLE " + table(a.getTable()) + (action != null ? action : alterAction((AlterAction) a.getAction()));
        }
        if (node instanceof RawExpression)
            return ((RawExpression) node).getText();
        if (node instanceof ColumnExpression)
            return value((ColumnExpression) node);
        // Each qualifier part goes through identifier, so qualifier s.t gives s.t.*.
        if (node instanceof AllColumnsExpression)
            return qualified(((Expression) node).getQualifier(), "*");
        if (node instanceof ColumnReference)
            return qualified(((Expression) node).getQualifier(), identifier(((Expression) node).getName()));
        // Writes the column's source expression in its place.
        if (node instanceof ColumnExpr)
            return toSql(((Expression) node).getSource());
        if (node instanceof FunctionCall)
            return SqlUtils.formatFunction((FunctionCall) node, this);
        if (node instanceof FunctionExpression) {
            BinaryArguments args = ((FunctionExpression) node).getOperands();
            // No parentheses are added around the operands; only an ExpressionWrapper node writes
            // them.
            return toSql(args.getLeft()) + " " + args.getOperator() + " " + toSql(args.getRight());
        }
        if (node instanceof ExpressionWrapper)
            return "(" + toSql(((ExpressionWrapper) node).getExpression()) + ")";
        if (node instanceof ComparisonPredicate) {
            ComparisonPredicate p = (ComparisonPredicate) node;
            // A quantifier goes between the operator and the right side, and an ESCAPE clause
            // follows when the predicate has one.
            return toSql(p.getLeft()) + " " + p.getOperator().getSql() + " " + (p.getQuantifier() != null ? p.getQuantifier() + " " : "")
                    + toSql(p.getRight()) + (p.getEscape() != null ? " ESCAPE " + toSql(p.getEscape()) : "");
        }
        if (node instanceof ComparisonExpression) {
            ComparisonExpression c = (ComparisonExpression) node;
            // A side is parenthesised only when it is a logical expression with the other
            // operator, as in a AND (b OR c); a chain of the same operator stays flat.
            return operand(c.getLeft(), c.getOperator()) + (c.getOperator() == LogicalOperator.And ? " AND " : " OR ") + operand(c.getRight(), c.getOperator());
        }
        if (node instanceof NotExpression) {
            Expression2 inner = ((NotExpression) node).getExpression();
            // A logical expression under NOT is parenthesised so NOT covers all of it, as in NOT
            // (a OR b).
            return "NOT " + (inner instanceof ComparisonExpression ? "(" + toSql(inner) + ")" : toSql(inner));
        }
        if (node instanceof SortExpression)
            return toSql(((SortExpression) node).getOperand()) + (((SortExpression) node).isDescending() ? " DESC" : "");
        if (node instanceof IsNullExpression) {
            IsNullExpression n = (IsNullExpression) node;
            return toSql(n.getOperand()) + (n.isNot() ? " IS NOT NULL" : " IS NULL");
        }
        if (node instanceof InExpression) {
            InExpression in = (InExpression) node;
            return toSql(in.getOperand()) + (in.isNot() ? " NOT IN (" : " IN (")
                    + (in.getQuery() != null ? select(in.getQuery()) : list(in.getValues())) + ")";
        }
        // Every node type not handled above ends here with an error naming its class.
        throw new CoreException("QueryException", "No SQL can be written for " + node.getClass().getSimpleName() + ".");
    }

    private String select(QueryBlock q) throws Exception {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (q.isDistinct())
            sb.append("DISTINCT ");
        for (int i = 0; i < q.getSelectList().size(); i++) {
            Expression2 item = q.getSelectList().get(i);
            sb.append(i > 0 ? ", " : "").append(toSql(item));
            if (item instanceof Expression && ((Expression) item).getAlias() != null) {
                // The dialect's quoting of the alias is used when it gives one; otherwise the
                // alias goes through identifier.
                String quoted = dialect.quoteName((Expression) item);
                sb.append(" AS ").append(quoted != null ? quoted : identifier(((Expression) item).getAlias()));
            }
        }
        if (q.getFrom() != null) {
            sb.append(" FROM ").append(table(q.getFrom()));
            // Joins form a chain linked by getJoinTable. A comma join is written as a list entry
            // and any other type as TYPE JOIN. ON follows only when a condition exists.
            for (FromSource s = q.getFrom(); s.hasJoin(); s = s.getJoinTable()) {
                if (",".equals(s.getJoinType()))
                    sb.append(", ").append(table(s.getJoinTable()));
                else
                    sb.append(" ").append(s.getJoinType()).append(" JOIN ").append(table(s.getJoinTable()));
                if (s.getJoinCondition() != null)
                    sb.append(" ON ").append(toSql(s.getJoinCondition()));
            }
        }
        sb.append(where(q.getWhere()));
        if (!q.getGroupBy().isEmpty())
            sb.append(" GROUP BY ").append(list(q.getGroupBy()));
        if (q.getHaving() != null)
            sb.append(" HAVING ").append(toSql(q.getHaving()));
        if (!q.getOrderBy().isEmpty())
            sb.append(" ORDER BY ").append(list(q.getOrderBy()));
        // The first limit item is the row count and a second one the offset, so [10, 20] gives
        // LIMIT 10 OFFSET 20.
        if (!q.getLimit().isEmpty())
            sb.append(" LIMIT ").append(toSql(q.getLimit().get(0))).append(q.getLimit().size() > 1 ? " OFFSET " + toSql(q.getLimit().get(1)) : "");
        return sb.toString();
    }

    private String insert(InsertStatement s) throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < s.getColumns().size(); i++) {
            Expression column = (Expression) s.getColumns().get(i);
            // An unnamed column still adds its value, so the name list can be shorter than the
            // values. When no column is named, the column list is left out.
            if (column.getName() != null)
                names.append(names.length() > 0 ? ", " : "").append(identifier(column.getName()));
            values.append(i > 0 ? ", " : "").append(toSql(column.getSource()));
        }
        // A query, when present, is written in place of the VALUES list.
        return "INSERT INTO " + table(s.getTable()) + (names.length() > 0 ? " (" + names + ")" : "")
                + (s.getQuery() != null ? " " + select(s.getQuery()) : " VALUES (" + values + ")");
    }

    private String merge(MergeNode m) throws Exception {
        StringBuilder sb = new StringBuilder("MERGE INTO ").append(table(m.getTarget()));
        sb.append(" USING ").append(table(m.getSource())).append(" ON ").append(toSql(m.getCondition()));
        for (Expression2 clause : m.getClauses()) {
            // Clauses are written in list order; a clause that is neither an update nor a delete
            // is cast to MergeInsertClause.
            if (clause instanceof MergeUpdateClause) {
                sb.append(" WHEN MATCHED THEN UPDATE SET ").append(assignments(((MergeUpdateClause) clause).getAssignments()));
            } else if (clause instanceof MergeDeleteClause) {
                sb.append(" WHEN MATCHED THEN DELETE");
            } else {
                ExpressionList<Expression2> columns = ((MergeInsertClause) clause).getColumns();
                StringBuilder names = new StringBuilder();
                StringBuilder values = new StringBuilder();
                for (int i = 0; i < columns.size(); i++) {
                    names.append(i > 0 ? ", " : "").append(identifier(((Expression) columns.get(i)).getName()));
                    values.append(i > 0 ? ", " : "").append(toSql(((Expression) columns.get(i)).getSource()));
                }
                sb.append(" WHEN NOT MATCHED THEN INSERT (").append(names).append(") VALUES (").append(values).append(")");
            }
        }
        return sb.toString();
    }

    private String createTable(CreateTableStatement s) throws Exception {
        // A table type, when set, goes between CREATE and TABLE.
        StringBuilder sb = new StringBuilder(s.getTableType() == null ? "CREATE TABLE " : "CREATE " + s.getTableType() + " TABLE ").append(table(s.getTable())).append(" (");
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < s.getColumns().size(); i++) {
            ColumnRule c = s.getColumns().get(i);
            String definition = dialect.getColumnDefinition(c);
            sb.append(i > 0 ? ", " : "").append(definition != null ? definition : columnDefinition(c));
            // Columns marked primaryKey are gathered in column order for a table-level key.
            if (c.primaryKey)
                keys.append(keys.length() > 0 ? ", " : "").append(c.quoted ? quoted(c.name) : identifier(c.name));
        }
        // The dialect's primary key clause wins. The generic PRIMARY KEY(...) is written only when
        // the dialect gives null and at least one column is a key.
        String primaryKey = dialect.getPrimaryKeyClause(s.getColumns());
        if (primaryKey == null && keys.length() > 0)
            primaryKey = "PRIMARY KEY(" + keys + ")";
        if (primaryKey != null)
            sb.append(", ").append(primaryKey);
        // Foreign keys follow the primary key, inside the closing parenthesis.
        return sb.append(foreignKeys(s.getForeignKeys())).append(")").toString();
    }

    /** , [CONSTRAINT name] FOREIGN KEY (columns) REFERENCES table [(columns)] a key, the columns quoted as written. */
    private String foreignKeys(java.util.List<ForeignKeyInfo> keys) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Rows are grouped into keys: a key starts at the current row and takes each following row
        // whose keySequence is above 1. Sequences 1, 2, 1 give a two-column key and then a
        // one-column key. The name and referenced table come from each key's first row, and i
        // advances only inside the do-while.
        for (int i = 0; i < keys.size(); ) {
            ForeignKeyInfo k = keys.get(i);
            StringBuilder columns = new StringBuilder(), referenced = new StringBuilder();
            do {
                ForeignKeyInfo c = keys.get(i++);
                columns.append(columns.length() > 0 ? ", " : "").append(quoted(c.fkColumn));
                // Only rows that name a referenced column add one; when none do, the column list
                // after REFERENCES is left out.
                if (c.pkColumn != null)
                    referenced.append(referenced.length() > 0 ? ", " : "").append(quoted(c.pkColumn));
            } while (i < keys.size() && keys.get(i).keySequence > 1);
            sb.append(", ").append(k.fkName != null ? "CONSTRAINT " + identifier(k.fkName) + " " : "").append("FOREIGN KEY (").append(columns)
                    .append(") REFERENCES ").append(table(new FromSource(k.pkCatalog, k.pkSchema, k.pkTable))).append(referenced.length() > 0 ? " (" + referenced + ")" : "");
        }
        return sb.toString();
    }

    private String columnDefinition(ColumnRule c) throws Exception {
        StringBuilder sb = new StringBuilder(c.quoted ? quoted(c.name) : identifier(c.name));
        // The pieces come in a fixed order (name, type, NOT NULL, auto-increment text, DEFAULT,
        // UNIQUE), and each text piece is skipped when empty.
        if (!StringUtils.isEmpty(c.dataType))
            sb.append(" ").append(SqlUtils.formatDataType(c.dataType, c.size, c.scale));
        if (!c.nullable)
            sb.append(" NOT NULL");
        if (!StringUtils.isEmpty(c.autoIncrement))
            sb.append(" ").append(c.autoIncrement);
        if (!StringUtils.isEmpty(c.defaultValue))
            sb.append(" DEFAULT ").append(c.defaultValue);
        if (c.unique)
            sb.append(" UNIQUE");
        return sb.toString();
    }

    private String alterAction(AlterAction action) throws Exception {
        // Only the first column of the action is used.
        ColumnRule c = action.getColumns().get(0);
        if (action instanceof AddColumnStatement) {
            AddColumnStatement add = (AddColumnStatement) action;
            return " ADD " + (add.hasColumnKeyword() ? "COLUMN " : "") + (add.isIfNotExists() ? "IF NOT EXISTS " : "") + columnDefinition(c);
        }
        if (action instanceof DropColumnStatement)
            return " DROP COLUMN " + (((DropColumnStatement) action).isIfExists() ? "IF EXISTS " : "") + identifier(c.name);
        // Any action other than adding or dropping a column is written as a type change.
        return " ALTER COLUMN " + identifier(c.name) + " SET DATA TYPE " + SqlUtils.formatDataType(c.dataType, c.size, c.scale);
    }

    /** The source itself: a table, a subquery or a table function, with its alias. */
    private String table(FromSource f) throws Exception {
        String sql;
        // A subquery is always parenthesised here, because select is called directly and not
        // through toSql.
        if (f.isNested()) {
            sql = "(" + select(f.getSubquery()) + ")";
        } else if (f.isTableFunction()) {
            sql = f.getTableName() + "(" + list(f.getArguments()) + ")";
        } else {
            // The dialect's qualified name wins. Otherwise the parts that are set are joined with
            // dots, each either quoted as written or passed through identifier, so no catalog,
            // schema s and table t give s.t.
            sql = dialect.getQualifiedName(f);
            if (sql == null) {
                StringBuilder sb = new StringBuilder();
                for (String part : new String[] {f.getCatalog(), f.getSchema(), f.getTableName()})
                    if (part != null)
                        sb.append(sb.length() > 0 ? "." : "").append(f.isQuoted(part) ? quoted(part) : identifier(part));
                sql = sb.toString();
            }
        }
        // The alias goes through identifier, so a plain alias stays unquoted.
        return f.getAlias() != null ? sql + " AS " + identifier(f.getAlias()) : sql;
    }

    private String assignments(ExpressionList<Expression2> columns) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            Expression column = (Expression) columns.get(i);
            sb.append(i > 0 ? ", " : "").append(identifier(column.getName())).append(" = ").append(toSql(column.getSource()));
        }
        return sb.toString();
    }

    private String where(Expression2 condition) throws Exception {
        return condition == null ? "" : " WHERE " + toSql(condition);
    }

    private String list(ExpressionList<Expression2> items) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++)
            sb.append(i > 0 ? ", " : "").append(toSql(items.get(i)));
        return sb.toString();
    }

    private String operand(Expression2 side, LogicalOperator parent) throws Exception {
        boolean other = side instanceof ComparisonExpression && ((ComparisonExpression) side).getOperator() != parent;
        return other ? "(" + toSql(side) + ")" : toSql(side);
    }

    private String value(ColumnExpression c) throws Exception {
        // A column without a SQL value is a parameter. Its name is recorded for getBindNames and
        // it writes its own marker through the dialect; a column with neither a value nor a name
        // gives NULL.
        if (!c.hasSqlValue()) {
            if (c.hasName())
                bindNames.add(c.getName());
            return c.hasName() ? c.toSql(dialect) : "NULL";
        }
        SqlValue v = c.getSqlValue();
        switch (v.getType()) {
            // Strings are single-quoted with inner quotes doubled, so it's becomes 'it''s'.
            case STRING: return "'" + v.getString("").replace("'", "''") + "'";
            // Booleans are upper-cased, so true becomes TRUE; any other value type is written as
            // NULL.
            case BOOLEAN: return v.getString("").toUpperCase();
            case NUMBER: return v.getString("");
            default: return "NULL";
        }
    }

    private String qualified(String qualifier, String name) throws Exception {
        if (qualifier == null)
            return name;
        StringBuilder sb = new StringBuilder();
        // Splits the qualifier on dots and writes each part through identifier, so qualifier a.b
        // with name c gives a.b.c.
        for (String part : qualifier.split("\\."))
            sb.append(identifier(part)).append(".");
        return sb.append(name).toString();
    }

    /** A plain name as it is (in quotes when it was typed in quotes); any other name quoted, with its closing quotes escaped. */
    private String identifier(String name) throws Exception {
        // A name typed in double quotes that is plain inside loses its typed quotes and is quoted
        // again with the database's own quote characters.
        if (name.matches("\"[A-Za-z_][A-Za-z0-9_$]*\""))
            return database.quote(name.substring(1, name.length() - 1));
        // A plain name (a letter or underscore, then letters, digits, _ or $) is written bare; any
        // other name, such as one with a space, goes to quoted.
        if (name.matches("[A-Za-z_][A-Za-z0-9_$]*"))
            return name;
        return quoted(name);
    }

    /** The name quoted, with its closing quotes escaped. */
    private String quoted(String name) throws Exception {
        // The dialect first escapes the name using the database's open and close quotes, then
        // database.quote writes the quoted result.
        return database.quote(dialect.escape(name, database.getOpenQuote(), database.getCloseQuote()));
    }
}
