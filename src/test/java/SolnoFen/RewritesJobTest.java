/*
 * Runs the rewrite chain on parsed SELECT statements and then through SqlConsole. In the first
 * test NormalizationChecker resolves column names against a NameScope,
 * TransformRewriter.forPushdown replaces IIF, NULLIF and LOG10, and SemiAntiJoinInRule turns an IN
 * subquery into a join before SnowflakeDialect prints the result. The two later tests start a
 * RestStandIn service, feed SqlConsole a newline-separated script and check the printed rows. One
 * also checks the SQL recorded in the console log, and the other compares the rows with
 * QueryPassthrough off and on.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.RestStandIn;

/** A parsed statement has its names resolved and is rewritten, then written back for Snowflake. */
class RewritesJobTest {

    @Test
    void parsedQueryIsResolvedRewrittenAnalyzedAndWrittenBack() throws Exception {
        // No vip column is marked NOT NULL, which the IN rewrite below does not need.
        NameScope scope = new NameScope().addTable("orders", "id", "total", "cust").addTable("vip", "cust");
        BaseExpression query = Statement.fromSql("SELECT IIF(total > 100, 'big', 'small') AS size, NULLIF(cust, 0), LOG10(total) "
                + "FROM orders WHERE cust IN (SELECT cust FROM vip)").getExpression();

        NormalizationChecker.normalizeOrThrow(new ExecutionContext(), query, scope);
        // Rewrites the tree in place: IIF becomes a CASE, NULLIF(cust, 0) a CASE yielding NULL
        // when cust = 0, and LOG10(x) becomes LOG(10, x), as the expected text shows.
        TransformRewriter.forPushdown().rewrite(query);
        List<Exception> errors = new ArrayList<Exception>();
        // Returns true once the IN subquery is replaced by an inner join on its distinct values,
        // aliased SQ1 with the column SQ1_VALUE.
        assertTrue(new SemiAntiJoinInRule(scope, errors).rewrite(query));

        assertEquals("SELECT CASE WHEN total > 100 THEN 'big' ELSE 'small' END AS \"size\", CASE WHEN cust = 0 THEN NULL ELSE cust END, "
                + "LOG(10, total) FROM \"orders\" INNER JOIN (SELECT DISTINCT cust AS \"SQ1_VALUE\" FROM \"vip\") AS SQ1 ON cust = SQ1.SQ1_VALUE",
                Dialect.forDialect(new SnowflakeDialect()).toSql(query));
        assertTrue(errors.isEmpty());

        // Normalization refuses a column that is missing from the scope and names it in the
        // message.
        CoreException unknown = assertThrows(CoreException.class, () -> NormalizationChecker.normalizeOrThrow(new ExecutionContext(),
                Statement.fromSql("SELECT id, price FROM orders").getExpression(), scope));
        assertEquals("Column [price] is not found.", unknown.getMessage());

        // Functions inside an IN value list are rewritten too, and the list stays an IN.
        query = Statement.fromSql("SELECT id FROM orders WHERE total IN (IIF(cust > 1, 1, 2), LOG10(id))").getExpression();
        TransformRewriter.forPushdown().rewrite(query);
        assertEquals("SELECT id FROM \"orders\" WHERE total IN (CASE WHEN cust > 1 THEN 1 ELSE 2 END, LOG(10, id))",
                Dialect.forDialect(new SnowflakeDialect()).toSql(query));
    }

    /** A typed SELECT: names checked against the service's tables, IN joined where the join is a column equality. */
    @Test
    void typedSelectIsResolvedAgainstTheServiceTablesAndItsInSubqueriesJoined(@TempDir Path dir) throws Exception {
        RestStandIn service = new RestStandIn(0, "acme").addUser("ann", "secret");
        service.start();
        Path log = dir.resolve("console.log");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // With a log file and Verbosity=3, the SQL sent to the service is written to the log,
            // which is read back below.
            String[] settings = {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD",
                    "database=DB1", "schema=PUBLIC", "logfile=" + log, "Verbosity=3"};
            String lines = String.join("\n", "CREATE TABLE EMP (ID INT PRIMARY KEY, DEPT INT)", "CREATE TABLE DEPT (ID INT PRIMARY KEY)",
                    "INSERT INTO EMP VALUES (1, 10)", "INSERT INTO EMP VALUES (2, 30)", "INSERT INTO EMP VALUES (3, NULL)", "INSERT INTO DEPT VALUES (10)",
                    "SELECT ID, SALARY FROM EMP", "SELECT ID FROM EMP WHERE DEPT IN (SELECT ID FROM DEPT)",
                    "SELECT ID FROM EMP WHERE DEPT NOT IN (SELECT ID FROM DEPT)", "SELECT ID FROM DEPT WHERE ID NOT IN (SELECT ID FROM EMP)",
                    "SELECT ID FROM EMP WHERE DEPT + 0 IN (SELECT ID FROM DEPT)", "");
            new SqlConsole(settings, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
            // Traced over the inserted rows: SALARY fails the name check, and IN keeps EMP 1 (DEPT
            // 10). NOT IN keeps EMP 2 (DEPT 30) but not EMP 3, whose DEPT is NULL. DEPT 10 is not
            // among the EMP ids 1, 2 and 3, and DEPT + 0 IN again gives 1. Each result starts with
            // its ID header.
            assertTrue(out.toString(StandardCharsets.UTF_8).endsWith(String.join("\n", "Error: Column [SALARY] is not found.", "ID", "1", "ID", "2", "ID", "10", "ID", "1", "")), out.toString());
            // The log holds each statement as an escaped string, so a quote shows as
            // backslash-quote and the statement ends with a quote and a comma.
            String sent = Files.readString(log);
            assertTrue(sent.contains("INNER JOIN (SELECT DISTINCT ID AS \\\"SQ1_VALUE\\\" FROM \\\"DEPT\\\") AS SQ1 ON DEPT = SQ1.SQ1_VALUE\","), sent);
            // EMP.DEPT may be NULL, so its NOT IN is sent as written. DEPT.ID against EMP.ID, both
            // primary keys, becomes the anti join checked next. DEPT + 0 is not a plain column, so
            // its IN stays.
            assertTrue(sent.contains("WHERE DEPT NOT IN (SELECT ID FROM"), sent);
            assertTrue(sent.contains("LEFT OUTER JOIN (SELECT DISTINCT ID AS \\\"SQ1_VALUE\\\" FROM \\\"EMP\\\") AS SQ1 ON ID = SQ1.SQ1_VALUE WHERE SQ1.SQ1_VALUE IS NULL"), sent);
            assertTrue(sent.contains("WHERE DEPT + 0 IN (SELECT ID FROM"), sent);
        } finally {
            service.stop();
        }
    }

    /** A NOT NULL column on the NULL side of an outer join, in the query or in its subquery, may be NULL: NOT IN stays and gives the plain SQL's rows. */
    @Test
    void notInOverAnOuterJoinGivesThePlainSqlRows() throws Exception {
        RestStandIn service = new RestStandIn(0, "acme").addUser("ann", "secret");
        service.start();
        try {
            String[] settings = {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD",
                    "database=DB1", "schema=PUBLIC", "QueryPassthrough=false"};
            String queries = String.join("\n", "SELECT P.ID, P.NAME, O.ID AS OID FROM PETS P LEFT OUTER JOIN OWNERS O ON P.OWNER = O.ID "
                    + "WHERE O.ID NOT IN (SELECT ID FROM OWNERS WHERE ID > 1) ORDER BY P.ID", "SELECT ID, NAME FROM OWNERS WHERE ID NOT IN "
                    + "(SELECT P.ID FROM OWNERS O2 LEFT OUTER JOIN PETS P ON P.OWNER = O2.ID) ORDER BY ID", "");
            // Run 0 creates and fills the tables and queries with QueryPassthrough=false. Run 1
            // sends only the queries, with QueryPassthrough=true, to the same service and its
            // data.
            String[] outs = new String[2];
            for (int i = 0; i < 2; i++) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                String lines = i == 1 ? queries : String.join("\n", "CREATE TABLE PETS (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20) NOT NULL, OWNER INT)",
                        "CREATE TABLE OWNERS (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO OWNERS VALUES (1, 'ann')",
                        "INSERT INTO OWNERS VALUES (2, 'bob')", "INSERT INTO OWNERS VALUES (3, 'cy')", "INSERT INTO PETS VALUES (1, 'rex', 1)",
                        "INSERT INTO PETS VALUES (2, 'tom', 2)", "INSERT INTO PETS VALUES (3, 'fifi', NULL)", queries);
                // Overwrites the last setting, so each run sees just one QueryPassthrough value.
                settings[settings.length - 1] = "QueryPassthrough=" + (i == 1);
                new SqlConsole(settings, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
                outs[i] = out.toString(StandardCharsets.UTF_8);
            }
            // Traced: the pets map to owners 1, 2 and none. O.ID NOT IN {2, 3} keeps pet 1 with
            // owner 1, drops pet 2, and leaves pet 3's NULL O.ID unknown. The second subquery
            // yields 1, 2 and a NULL for owner cy, so every NOT IN is unknown and only the header
            // prints.
            assertEquals("ID\tNAME\tOID\n1\trex\t1\nID\tNAME\n", outs[1]);
            // Run 0 prints the setup output first, so only its end has to match.
            assertTrue(outs[0].endsWith(outs[1]), outs[0]);
        } finally {
            service.stop();
        }
    }
}
