package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J9: a parsed statement has its names resolved and is rewritten, then written back for Snowflake. */
class RewritesJobTest {

    @Test
    void parsedQueryIsResolvedRewrittenAnalyzedAndWrittenBack() throws Exception {
        NameScope scope = new NameScope().addTable("orders", "id", "total", "cust").addTable("vip", "cust");
        BaseExpression query = Statement.fromSql("SELECT IIF(total > 100, 'big', 'small') AS size, NULLIF(cust, 0), LOG10(total) "
                + "FROM orders WHERE cust IN (SELECT cust FROM vip)").getExpression();

        NormalizationChecker.normalizeOrThrow(new ExecutionContext(), query, scope);
        TransformRewriter.forPushdown().rewrite(query);
        List<Exception> errors = new ArrayList<Exception>();
        assertTrue(new SemiAntiJoinInRule(scope, errors).rewrite(query));

        assertEquals("SELECT CASE WHEN total > 100 THEN 'big' ELSE 'small' END AS \"size\", CASE WHEN cust <> 0 THEN cust ELSE NULL END, "
                + "LOG(10, total) FROM \"orders\" INNER JOIN (SELECT DISTINCT cust FROM \"vip\") AS SQ1 ON cust = SQ1.cust",
                Dialect.forDialect(new SnowflakeDialect()).toSql(query));
        assertTrue(errors.isEmpty());

        CoreException unknown = assertThrows(CoreException.class, () -> NormalizationChecker.normalizeOrThrow(new ExecutionContext(),
                Statement.fromSql("SELECT id, price FROM orders").getExpression(), scope));
        assertEquals("Column [price] is not found.", unknown.getMessage());
    }
}
