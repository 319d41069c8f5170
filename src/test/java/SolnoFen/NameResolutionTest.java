/*
 * Checks how NormalizationChecker binds names in parsed SQL against a NameScope that holds two
 * tables. The failure helper runs normalizeOrThrow and returns the CoreException it throws. That
 * exception's message joins every unresolved or ambiguous name with the line separator.
 * normalizeCollect instead returns the tree unchanged and keeps the error for getError. The last
 * test calls disambiguateColumns and normalizeBlock directly on a select list.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Names resolve against the FROM sources in the scope; failures come out merged in one error. */
class NameResolutionTest {
    /**
     * Every test shares this scope. Both tables have an id column, so a bare id is ambiguous once
     * both are joined, while cust and name each belong to one table only.
     */
    private final NameScope scope = new NameScope().addTable("orders", "id", "cust").addTable("custs", "id", "name");

    /**
     * Runs normalizeOrThrow with a fresh ExecutionContext and the shared scope. The test fails
     * unless a CoreException comes out.
     */
    private CoreException failure(String sql) throws Exception {
        return assertThrows(CoreException.class, () -> NormalizationChecker.normalizeOrThrow(new ExecutionContext(),
                Statement.fromSql(sql).getExpression(), scope));
    }

    @Test
    void unknownAndAmbiguousNamesAreMergedIntoOneFatalError() throws Exception {
        // The statement holds four faults: a bare id present in both joined tables, an unknown
        // column on the known alias o, the unknown alias x, and a table absent from the scope. The
        // expected text lists the table first, then the columns in select-list order.
        CoreException e = failure("SELECT id, o.nope, x.id FROM orders o JOIN custs c ON o.cust = c.id JOIN missing m ON m.k = o.id");
        assertEquals(NormalizationChecker.FATAL_ERROR_MESSAGE, e.getErrorType());
        assertEquals(String.join(StringUtils.LINE_SEPARATOR, "Table [missing] is not found.", "Column [id] is ambiguous.",
                "Column [o.nope] is not found.", "Column [x.id] is not found."), e.getMessage());

        NormalizationChecker checker = new NormalizationChecker();
        BaseExpression tree = Statement.fromSql("SELECT name FROM orders").getExpression();
        // normalizeCollect does not throw; it hands back the very same tree and keeps the single
        // error, because name exists only in custs.
        assertSame(tree, checker.normalizeCollect(new ExecutionContext(), tree, scope));
        assertEquals("Column [name] is not found.", checker.getError().getMessage());
    }

    @Test
    void columnsBindToTheirSourceAcrossAliasesSubqueriesAndSelectNames() throws Exception {
        QueryBlock q = (QueryBlock) Statement.fromSql("SELECT name AS n, COUNT(*) FROM custs WHERE id IN "
                + "(SELECT cust FROM orders WHERE orders.id > custs.id) GROUP BY n").getExpression();
        NormalizationChecker.normalizeOrThrow(new ExecutionContext(), q, scope);
        // After binding, the first select item points at the query's own FROM source. This holds
        // although the subquery refers to custs.id from the outer query and GROUP BY uses the
        // select alias n.
        assertSame(q.getFrom(), ((Expression) q.getSelectList().get(0)).getTable());

        QueryBlock derived = (QueryBlock) Statement.fromSql("SELECT s.total, cust FROM (SELECT cust, COUNT(*) AS total FROM orders GROUP BY cust) s")
                .getExpression();
        NormalizationChecker.normalizeOrThrow(new ExecutionContext(), derived, scope);
        // A derived table exposes only the names its select list produces, so s.id fails even
        // though orders itself has an id.
        assertEquals("Column [s.id] is not found.", failure("SELECT s.id FROM (SELECT cust FROM orders) s").getMessage());
    }

    @Test
    void selectItemsAreRenamedAndColumnsReplacedByTheItemsTheyName() throws Exception {
        QueryBlock q = (QueryBlock) Statement.fromSql("SELECT SUM(a), MAX(b) AS m, SUM(c), UPPER(d) AS u, e AS x FROM t").getExpression();
        @SuppressWarnings({"unchecked", "rawtypes"})
        ExpressionList<Expression> items = (ExpressionList) q.getSelectList();
        NormalizationChecker.disambiguateColumns(items);
        // The expected text shows the outcome: both SUMs stay unaliased, MAX(b) AS m and UPPER(d)
        // AS u are renamed to their function names, and the plain column keeps its alias x.
        assertEquals("SELECT SUM(a), MAX(b) AS \"MAX\", SUM(c), UPPER(d) AS \"UPPER\", e AS \"x\" FROM \"t\"",
                Dialect.forDialect(new SnowflakeDialect()).toSql(q));
        ExpressionList<Expression2> arguments = new ExpressionList<Expression2>();
        arguments.add(new ColumnReference("x"));
        // normalizeBlock swaps the reference x for the select item it names, e, so LOWER(x) prints
        // as LOWER(e).
        assertEquals("LOWER(e)", Dialect.forDialect(new SnowflakeDialect()).toSql(NormalizationChecker.normalizeBlock(new FunctionCall("LOWER", arguments), items)));
    }
}
