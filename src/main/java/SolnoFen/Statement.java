package SolnoFen;

/** One SQL statement: its text, its kind and, when the parser knows it, its syntax tree. */
public class Statement implements Cloneable {
    private final String sql;
    private final BaseExpression expression;
    private final StatementType type;

    protected Statement(String sql, BaseExpression expression) {
        this.sql = sql;
        this.expression = expression;
        this.type = typeOf(expression);
        if (expression != null && expression.getSql() == null)
            expression.setSql(sql);
    }

    /** A statement built on this side. */
    public Statement(BaseExpression expression) {
        this(expression.getSql(), expression);
    }

    /** Parses sql for Snowflake. */
    public static Statement fromSql(String sql) throws Exception {
        return fromSql(sql, new SnowflakeDialect());
    }

    public static Statement fromSql(String sql, BaseDialect dialect) throws Exception {
        return new Statement(sql, SqlParser.parse(new TokenParser(sql), dialect));
    }

    private static StatementType typeOf(BaseExpression e) {
        if (e instanceof QueryBlock) return StatementType.SELECT;
        if (e instanceof InsertStatement) return StatementType.INSERT;
        if (e instanceof UpdateStatement) return StatementType.UPDATE;
        if (e instanceof DeleteStatement) return StatementType.DELETE;
        if (e instanceof MergeNode) return StatementType.MERGE;
        if (e instanceof ProcedureStatement) return ((ProcedureStatement) e).isExec() ? StatementType.EXEC : StatementType.CALL;
        if (e instanceof CreateTableStatement) return StatementType.CREATE;
        if (e instanceof AlterTableStatement) return StatementType.ALTER;
        if (e instanceof DropTableStatement) return StatementType.DROP;
        if (e instanceof CommitStatement) return StatementType.COMMIT;
        if (e instanceof PutCommand) return StatementType.PUT;
        if (e instanceof GetCommand) return StatementType.GET;
        if (e instanceof QuotedNameExpression) return StatementType.STAGE;
        return StatementType.UNKNOWN;
    }

    public String getSql() {
        return sql;
    }

    public StatementType getType() {
        return type;
    }

    /** The syntax tree, or null for an UNKNOWN statement. */
    /** The INTO target of a SELECT ... INTO, or null. */
    public SelectIntoClause getSelectInto() {
        return expression instanceof QueryBlock ? ((QueryBlock) expression).getSelectInto() : null;
    }

    public StatementType getStatementType() {
        return getType();
    }

    public BaseExpression getExpression() {
        return expression;
    }

    public BaseExpression getRoot() {
        return expression;
    }

    public BaseExpression getQuery() {
        return expression;
    }

    /** The SELECT's query block, or null for another statement. */
    public QueryBlock getQueryBlock() {
        return this.expression instanceof QueryBlock ? (QueryBlock) this.expression : null;
    }

    /** The options the statement is written out with. */
    public SqlOptions getOptions() {
        return SqlOptions.DEFAULT;
    }

    public BaseExpression getStatement() {
        return expression;
    }

    public ExpressionList<ColumnExpression> getParameters() {
        return expression == null ? new ExpressionList<ColumnExpression>() : expression.getParameters();
    }

    public InsertStatement getInsert() {
        return type == StatementType.INSERT ? (InsertStatement) expression : null;
    }

    public UpdateStatement getUpdate() {
        return type == StatementType.UPDATE ? (UpdateStatement) expression : null;
    }

    public MergeNode getMergeStatement() {
        return type == StatementType.MERGE ? (MergeNode) expression : null;
    }

    public DeleteStatement getDelete() {
        return type == StatementType.DELETE ? (DeleteStatement) expression : null;
    }

    /** A copy whose syntax tree can be changed apart from this one's. */
    @Override
    public Statement clone() {
        return new Statement(sql, expression == null ? null : (BaseExpression) expression.clone());
    }

    /** Sets the SELECT's select list; a statement of another kind has none. */
    public void setExpressions(ExpressionList<Expression2> columns) {
        if (getQueryBlock() != null) getQueryBlock().setColumns(columns);
    }

    public ProcedureStatement getCallTarget() {
        return type == StatementType.CALL ? (ProcedureStatement) expression : null;
    }

    public ProcedureStatement getExecTarget() {
        return type == StatementType.EXEC ? (ProcedureStatement) expression : null;
    }
}
