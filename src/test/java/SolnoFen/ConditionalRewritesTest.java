package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** IIF, IF and NULLIF become CASE, LOG10 becomes LOG, wherever they stand and only in their own forms. */
class ConditionalRewritesTest {

    private static String rewritten(String sql) throws Exception {
        BaseExpression query = Statement.fromSql(sql).getExpression();
        return Dialect.forDialect(new SnowflakeDialect()).toSql(TransformRewriter.forPushdown().rewrite(query));
    }

    @Test
    void callsOfAnotherArityStayAndLabelsAreKept() throws Exception {
        assertEquals("SELECT IIF(a, b), CASE WHEN a > 1 THEN 1 END AS \"i\", NULLIF(a, b, c), LOG(a, 2), LOG(10, x) AS \"l\" FROM \"t\"",
                rewritten("SELECT IIF(a, b), IF(a > 1, 1) AS i, NULLIF(a, b, c), LOG(a, 2), log10(x) AS l FROM t"));
    }

    @Test
    void callsInsideArgumentsConditionsSortKeysAndSubqueriesAreRewritten() throws Exception {
        assertEquals("SELECT a FROM (SELECT CASE WHEN b = 1 THEN NULL ELSE b END AS \"a\" FROM \"t\") "
                + "WHERE LOG(10, CASE WHEN c = 0 THEN 1 ELSE 10 END) > 0 AND (d IN (SELECT CASE WHEN e THEN 1 ELSE 2 END FROM \"u\")) "
                + "ORDER BY CASE WHEN a > 0 THEN 0 ELSE 1 END DESC, a",
                rewritten("SELECT a FROM (SELECT NULLIF(b, 1) AS a FROM t) WHERE LOG10(IIF(c = 0, 1, 10)) > 0 "
                        + "AND (d IN (SELECT IF(e, 1, 2) FROM u)) ORDER BY IIF(a > 0, 0, 1) DESC, a"));
    }

    @Test
    void caseParsesAndIsWrittenBack() throws Exception {
        String sql = "SELECT CASE a WHEN 1 THEN 'x' WHEN 2 THEN 'y' END, CASE WHEN a IS NULL OR b < 0 THEN 0 ELSE a END AS \"v\" FROM \"t\"";
        assertEquals(sql, rewritten(sql));
    }
}
