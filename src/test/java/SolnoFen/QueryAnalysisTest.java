/*
 * Exercises QueryAnalyzer's pushdown checks on parsed queries: aggregates, simple aggregates,
 * multi-joins, join eligibility and derived-table sources. It also tests TableAliasCollector and
 * AliasRegistry lookups, and two in-place statement rewrites, ColumnNameFilter and
 * FilteringNodeVisitor, whose results are printed with SnowflakeDialect and compared as text. One
 * join check runs on a query whose bare column names NormalizationChecker first resolved against a
 * NameScope.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Pushdown checks (aggregates, joins), alias collection and the select-item and filter rules. */
class QueryAnalysisTest {

    /**
     * Parses the SQL and casts its top expression to a QueryBlock, so it suits single SELECT
     * statements only.
     */
    private static QueryBlock query(String sql) throws Exception {
        return (QueryBlock) Statement.fromSql(sql).getExpression();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void aggregatesAndSimpleAggregates() throws Exception {
        // The MAX nested inside UPPER still counts as an aggregate.
        assertTrue(QueryAnalyzer.hasAggregate((ExpressionList) query("SELECT a, UPPER(MAX(b)) FROM t").getSelectList()));
        assertFalse(QueryAnalyzer.hasAggregate((ExpressionList) query("SELECT a, UPPER(b) FROM t").getSelectList()));
        // A constant beside MAX and MIN keeps the query simple. Each string in the loop fails for
        // its own reason: an expression inside MAX, COUNT among the aggregates, GROUP BY, or a
        // plain column beside MAX.
        assertTrue(QueryAnalyzer.isSimpleAggregate(query("SELECT MAX(a), MIN(b), 1 FROM t")));
        for (String sql : new String[] {"SELECT MAX(a + 1) FROM t", "SELECT MAX(a), COUNT(x) FROM t", "SELECT MAX(a) FROM t GROUP BY b",
                "SELECT MAX(a), b FROM t"})
            assertFalse(QueryAnalyzer.isSimpleAggregate(query(sql)), sql);
    }

    @Test
    void joinsArePushedDownWhenEachComparesItsTwoSourcesWithOneJoinType() throws Exception {
        // Two joins make a multi-join and one does not.
        assertTrue(QueryAnalyzer.hasMultiJoin(query("SELECT * FROM a JOIN b ON a.x = b.x JOIN c ON b.y = c.y")));
        assertFalse(QueryAnalyzer.hasMultiJoin(query("SELECT * FROM a JOIN b ON a.x = b.x")));
        // LEFT JOIN and LEFT OUTER JOIN count as one join type. CROSS JOIN, which has no
        // condition, is accepted.
        for (String from : new String[] {"a p LEFT JOIN b q ON q.k = p.k LEFT OUTER JOIN c r ON q.y = r.y", "a CROSS JOIN b"})
            assertTrue(QueryAnalyzer.isPushdownEligible(query("SELECT * FROM " + from).getFrom()), from);
        QueryBlock resolved = query("SELECT * FROM a JOIN b q ON x = q.y");
        // x is unqualified. The scope lists x only under a and y only under b, which lets
        // normalization resolve the bare name before the eligibility check.
        NormalizationChecker.normalizeOrThrow(new ExecutionContext(), resolved, new NameScope().addTable("a", "x").addTable("b", "y"));
        assertTrue(QueryAnalyzer.isPushdownEligible(resolved.getFrom()));
        // These are rejected: a comparison other than equality, a condition naming c, which is not
        // one of the two joined sources, and an inner join mixed with a left join.
        for (String from : new String[] {"a JOIN b ON a.x > b.y", "a JOIN b ON a.x = c.y", "a JOIN b ON a.x = b.x LEFT JOIN c ON b.y = c.y"})
            assertFalse(QueryAnalyzer.isPushdownEligible(query("SELECT * FROM " + from).getFrom()), from);
        // Parentheses around a single equality are accepted, but two equalities joined by AND are
        // not.
        assertTrue(QueryAnalyzer.isJoinSafe(query("SELECT * FROM a JOIN b ON (a.x = b.x)").getFrom().getJoin()));
        assertFalse(QueryAnalyzer.isJoinSafe(query("SELECT * FROM a JOIN b ON a.x = b.x AND a.y = b.y").getFrom().getJoin()));
        // A parenthesised SELECT in FROM counts as a join source.
        assertTrue(QueryAnalyzer.hasJoinSource(query("SELECT * FROM a JOIN (SELECT x FROM b) s ON a.x = s.x").getFrom()));
    }

    @Test
    void aliasesAreCollectedAndLookedUp() throws Exception {
        TableAliasCollector collector = new TableAliasCollector();
        collector.collect(query("SELECT * FROM db.sch.Orders o JOIN Items ON o.id = Items.oid WHERE o.id IN (SELECT id FROM sch.Refunds)"));
        // Keys are the alias, or the lower-cased table name when there is none. Values keep the
        // table's case without its database and schema, and the table in the IN subquery is
        // collected too.
        assertEquals(Map.of("o", "Orders", "items", "Items", "refunds", "Refunds"), collector.getAliases());
        assertEquals(Arrays.asList("sch"), collector.getTableNames());

        AliasEntry orders = new AliasEntry("orders", "o");
        AliasRegistry registry = new AliasRegistry().add(new AliasEntry("items", null)).add(orders);
        // Alias lookup ignores surrounding spaces and case. find by table name also ignores case
        // and returns the very entry that was added, while an unregistered name gives null.
        assertTrue(registry.contains(" O "));
        assertSame(orders, registry.find("Orders"));
        assertNull(registry.find("refunds"));
    }

    @Test
    void constantStringItemsAreDroppedAndFiltersReachEveryBlockOfTheirTable() throws Exception {
        Statement statement = Statement.fromSql("SELECT x, 'lit' AS k, y, 1 AS n FROM (SELECT 'abc' AS x, b AS y FROM t)");
        // Items whose value is a constant string are dropped: k directly, and x because the
        // subquery defines it as 'abc'. The numeric constant n stays, and so does 'abc' inside the
        // subquery.
        new ColumnNameFilter().rewrite(statement);
        assertEquals("SELECT y, 1 AS \"n\" FROM (SELECT 'abc' AS \"x\", b AS \"y\" FROM \"t\")",
                Dialect.forDialect(new SnowflakeDialect()).toSql(statement.getExpression()));

        statement = Statement.fromSql("SELECT a FROM t WHERE b IN (SELECT c FROM T) OR b IN (SELECT c FROM u)");
        List<Exception> errors = new ArrayList<Exception>();
        QueryFilter tenant = new QueryFilter("t", new ComparisonPredicate(new ColumnReference("tenant"), ComparisonOperator.EQUAL,
                new ColumnExpression(SqlType.NUMBER, "7")));
        // The filter for t is added to every block reading t, whatever the case of its name (T),
        // but not to the block reading u.
        new FilteringNodeVisitor(statement, new NameScope(), errors, Arrays.asList(tenant)).run();
        // The outer condition is wrapped in parentheses before the filter is ANDed on, so the OR
        // still joins only the two IN tests.
        assertEquals("SELECT a FROM \"t\" WHERE (b IN (SELECT c FROM \"T\" WHERE tenant = 7) OR b IN (SELECT c FROM \"u\")) AND tenant = 7",
                Dialect.forDialect(new SnowflakeDialect()).toSql(statement.getExpression()));
        assertTrue(errors.isEmpty());
    }
}
