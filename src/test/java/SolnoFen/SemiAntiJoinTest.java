/*
 * Applies SemiAntiJoinInRule to parsed SELECTs over tables t and s and compares the
 * SnowflakeDialect text. In the scope, only t.a and s.b are marked NOT NULL. Each call checks the
 * rule's boolean result and that no errors were reported.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** An uncorrelated IN subquery ANDed into WHERE becomes a semi join, NOT IN an anti join. */
class SemiAntiJoinTest {
    /**
     * Columns without addNotNull may be NULL, which decides whether a NOT IN can be rewritten.
     */
    private final NameScope scope = new NameScope().addTable("t", "a", "c", "x").addTable("s", "b", "c").addNotNull("t", "a").addNotNull("s", "b");
    private final List<Exception> errors = new ArrayList<Exception>();

    /**
     * The expected strings for unchanged queries are written in the printed form, quoted table
     * names included, so input and output compare exactly.
     */
    private String rewritten(String sql, boolean matches) throws Exception {
        BaseExpression query = Statement.fromSql(sql).getExpression();
        assertEquals(matches, new SemiAntiJoinInRule(scope, errors).rewrite(query));
        assertTrue(errors.isEmpty());
        return Dialect.forDialect(new SnowflakeDialect()).toSql(query);
    }

    @Test
    void inBecomesInnerJoinAndNotInLeftJoinWithIsNull() throws Exception {
        // The IN conjunct leaves WHERE while x = 2 stays, and the subquery's own condition moves
        // into the derived table.
        assertEquals("SELECT a FROM \"t\" INNER JOIN (SELECT DISTINCT b AS \"SQ1_VALUE\" FROM \"s\" WHERE s.c = 1) AS SQ1 ON a = SQ1.SQ1_VALUE WHERE x = 2",
                rewritten("SELECT a FROM t WHERE a IN (SELECT b FROM s WHERE s.c = 1) AND x = 2", true));
        assertEquals("SELECT a FROM \"t\" LEFT OUTER JOIN (SELECT DISTINCT b AS \"SQ1_VALUE\" FROM \"s\") AS SQ1 ON a = SQ1.SQ1_VALUE "
                + "WHERE SQ1.SQ1_VALUE IS NULL", rewritten("SELECT a FROM t WHERE a NOT IN (SELECT b FROM s)", true));
    }

    /** A NULL on either side makes NOT IN give other rows than the anti join, so NOT IN stays unless both sides are NOT NULL. */
    @Test
    void correlatedOredCommaJoinedStarSelectingOrNullableNotInSubqueriesStay() throws Exception {
        String correlated = "SELECT a FROM \"t\" WHERE a IN (SELECT b FROM \"s\" WHERE s.c = t.c)";
        // rewrite returns true for this query and for the loop's queries, yet the printed SQL is
        // unchanged.
        assertEquals(correlated, rewritten(correlated, true));
        // x and s.c may be NULL, and MAX(b) is an aggregate, so each NOT IN stays as written.
        for (String sql : new String[] {"SELECT a FROM \"t\" WHERE x NOT IN (SELECT b FROM \"s\")",
                "SELECT a FROM \"t\" WHERE a NOT IN (SELECT c FROM \"s\")", "SELECT a FROM \"t\" WHERE a NOT IN (SELECT MAX(b) FROM \"s\")"})
            assertEquals(sql, rewritten(sql, true));
        // The rule returns false for an IN under OR, for a comma join in FROM and for SELECT *.
        rewritten("SELECT a FROM t WHERE x = 1 OR a IN (SELECT b FROM s)", false);
        rewritten("SELECT a FROM t, s WHERE a IN (SELECT b FROM s)", false);
        rewritten("SELECT * FROM t WHERE a IN (SELECT b FROM s)", false);
    }
}
