package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * Readies a SELECT for writing back in the service's SQL: the rewrites the service needs are made
 * on its tree (IIF, IF and NULLIF become CASE, LOG10 becomes LOG(10, x)). Made with the
 * connection, it first resolves the names against the columns of the service's tables (an
 * unknown one is NormalizationChecker's error) and turns IN subqueries into semi/anti joins.
 */
public class QueryBuilder
{
    private final Connection2 connection;

    public QueryBuilder() {
        this(null);
    }

    public QueryBuilder(Connection2 connection) {
        this.connection = connection;
    }

    /**
     * The SELECT to write back: the statement's own tree, rewritten in place, or a semi/anti-joined
     * copy when the rule applies and QueryAnalyzer.isJoinSafe finds every join of the copy a column
     * equality; otherwise the IN subqueries go to the service as written.
     */
    public BaseExpression apply(Statement statement) throws Exception {
        BaseExpression query = statement.getExpression();
        if (statement.getType() != StatementType.SELECT || query == null)
            return query;
        if (this.connection != null) {
            NameScope scope = tables(query, new NameScope());
            NormalizationChecker.normalizeOrThrow(new ExecutionContext(), query, scope);
            // Parsed again, as the rule changes FROM sources the statement's copy shares.
            BaseExpression joined = Statement.fromSql(statement.getSql()).getExpression();
            List<Exception> errors = new ArrayList<Exception>();
            FromSource from = ((QueryBlock) joined).getFrom();
            if (new SemiAntiJoinInRule(scope, errors).rewrite(joined) && errors.isEmpty() && QueryAnalyzer.isJoinSafe(from == null ? null : from.getJoin()))
                query = joined;
        }
        return TransformRewriter.forPushdown().rewrite(query);
    }

    /** The columns of the tables the query reads, from the service's catalog; a table it does not list stays out. */
    private NameScope tables(Expression2 node, NameScope scope) throws Exception {
        if (node instanceof QueryBlock)
            for (FromSource s = ((QueryBlock) node).getFrom(); s != null; s = s.getJoinTable())
                if (!s.isNested() && !s.isTableFunction() && scope.getColumns(s.getTableName()) == null) {
                    ColumnLookup lookup = RequestHeaderConfigurer.lookupColumns(this.connection, s.getCatalog(), s.getSchema(), s.getTableName());
                    String[] names = new String[lookup.getCount()];
                    List<String> notNull = new ArrayList<String>();
                    for (int i = 0; i < names.length; i++) {
                        names[i] = lookup.getName(i);
                        if (!lookup.getColumn(i).getNullable())
                            notNull.add(names[i]);
                    }
                    if (names.length > 0)
                        scope.addTable(s.getTableName(), names).addNotNull(s.getTableName(), notNull.toArray(new String[0]));
                }
        for (Expression2 child : ExpressionWalker.children(node))
            tables(child, scope);
        return scope;
    }
}
