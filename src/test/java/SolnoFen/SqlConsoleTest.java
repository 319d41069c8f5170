/*
 * Drives SqlConsole end to end: run builds connection settings for the RestStandIn service, feeds
 * the typed lines from an in-memory stream and returns all printed text. One service with user ann
 * serves the whole class, so the tests that shorten token validity restore it in finally. The
 * tests cover statements, value rows for '?' parameters, locally computed system tables,
 * passthrough, session renewal and a bad argument.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.RestStandIn;

/** The console, given typed lines, against the REST stand-in. */
class SqlConsoleTest
{
    static RestStandIn service;

    @BeforeAll
    static void start() throws Exception {
        service = new RestStandIn(0, "acme");
        service.addUser("ann", "secret");
        service.start();
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    /**
     * Extra settings in more go after the seven base ones, so run(sql, "QueryPassthrough=true")
     * passes eight; the PrintStream autoflushes into out, which is decoded as UTF-8.
     */
    static String run(String lines, String... more) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] base = {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=db1", "schema=PUBLIC"};
        String[] settings = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, settings, base.length, more.length);
        new SqlConsole(settings, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void typedStatementsRunAndABadOneDoesNotStopTheLoop() throws Exception {
        // A '?' statement is followed by value rows, here "2,tom", up to a blank line. "SELEC
        // nonsense" prints one error line and the loop goes on. ROLLBACK undoes the DELETE, so
        // both rows are read back.
        String out = run(String.join("\n",
            "CREATE TABLE PET (ID INT PRIMARY KEY, NAME VARCHAR(20))",
            "INSERT INTO PET VALUES (1, 'rex')",
            "SELEC nonsense",
            "INSERT INTO PET VALUES (?, ?)",
            "2,tom",
            "",
            "BEGIN",
            "DELETE FROM PET WHERE ID = 1",
            "ROLLBACK",
            "SELECT ID, NAME FROM PET",
            "SELECT * FROM sys_tables WHERE TableName = 'PET'",
            "SELECT * FROM sys_keycolumns WHERE TableName = 'PET'", ""));
        // With $ matching only at the end of the trimmed text, replaceAll turns a final tab plus
        // uppercase key name into a bare tab, so the last line ends in "\t" whatever name the key
        // gets.
        assertEquals(String.join("\n",
            "status", "Statement executed successfully.",
            "1 rows affected.",
            "Error: Unknown statement.",
            "1 rows affected.",
            "Transaction started.", "1 rows affected.", "Rolled back.",
            "ID\tNAME", "1\trex", "2\ttom",
            "CatalogName\tSchemaName\tTableName\tTableType\tDescription", "DB1\tPUBLIC\tPET\tTABLE\tnull",
            "CatalogName\tSchemaName\tTableName\tColumnName\tKeySeq\tKeyName", "DB1\tPUBLIC\tPET\tID\t1\t"), out.trim().replaceAll("\t[A-Z_0-9]+$", "\t"));
    }

    @Test
    void conditionalFunctionsReachTheServiceRewritten() throws Exception {
        // The service's database has no IIF: the rows come back only when it is sent as CASE.
        String out = run(String.join("\n",
            "CREATE TABLE SIZES (ID INT PRIMARY KEY)",
            "INSERT INTO SIZES VALUES (1)",
            "INSERT INTO SIZES VALUES (100)",
            "SELECT ID, IIF(ID > 10, 'big', 'small') AS S, NULLIF(ID, 1) AS N, LOG10(ID) AS L FROM SIZES", ""));
        // NULLIF(1, 1) gives null, LOG10 gives 0.0 for 1 and 2.0 for 100, and IIF picks 'big' only
        // for 100.
        assertTrue(out.contains("ID\tS\tN\tL\n1\tsmall\tnull\t0.0\n100\tbig\t100\t2.0"), out);
    }

    @Test
    void quotedNamesAreFoundAndWithPassthroughAnUnparsedStatementReachesTheService() throws Exception {
        String out = run(String.join("\n",
            "CREATE TABLE BOAT (\"Hull\" INT, \"Crew\" INT)",
            "INSERT INTO BOAT (\"Hull\", \"Crew\") VALUES (1, 2)",
            "SELECT \"Hull\" FROM BOAT WHERE \"Crew\" = 2",
            "SELECT TableName FROM sys_tables WHERE \"TableName\" = 'BOAT'", ""));
        assertTrue(out.endsWith("1 rows affected.\nHull\n1\nTableName\nBOAT\n"), out);
        String unique = "CREATE TABLE ONCE (ID INT, CONSTRAINT U UNIQUE (ID))\n";
        // Without passthrough, the table-level UNIQUE constraint fails to parse in the console, so
        // ONCE is created only by the next run.
        assertTrue(run(unique).startsWith("Error: Syntax error"));
        // QueryPassthrough=true sends the text unparsed, and the service accepts it.
        assertEquals("status\nStatement executed successfully.\n", run(unique, "QueryPassthrough=true"));
    }

    @Test
    void systemTablesAreComputedWithTheBuiltInFunctions() throws Exception {
        // Functions, LIKE, OR and arithmetic run over system tables here: LEN('TOY') is 3 and (1 +
        // 2) * 3 is 9. A wrong argument count and an unknown column each print one error line.
        String out = run(String.join("\n",
            "CREATE TABLE TOY (ID INT PRIMARY KEY)",
            "SELECT UPPER(TableName), LEN(TableName) AS N FROM sys_tables WHERE TableName = 'TOY'",
            "SELECT Name FROM sys_tabletypes WHERE LOWER(Name) = 'view' OR Name LIKE 'T%'",
            "SELECT UPPER(Name, 1) FROM sys_tabletypes",
            "SELECT Nme FROM sys_tabletypes",
            "SELECT TableName FROM sys_tables WHERE TableName = 'NONE' OR TableName = 'TOY'",
            "SELECT (1 + 2) * 3 FROM sys_tabletypes WHERE (Name = 'VIEW')", ""));
        assertTrue(out.contains("UPPER(TableName)\tN\nTOY\t3\n"), out);
        assertTrue(out.endsWith("TableName\nTOY\n(1 + 2) * 3\n9\n"), out);
        assertTrue(out.contains("Name\nTABLE\nVIEW\n"), out);
        assertTrue(out.contains("Error: The function UPPER requires 1 argument(s), but 2 were given."), out);
        assertTrue(out.contains("Error: Column [Nme] is not found."), out);
    }

    @Test
    void notKeepsANullComparisonUnknownAndLikeTakesItsEscape() throws Exception {
        String out = run(String.join("\n",
            "CREATE TABLE TOY (ID INT)", "CREATE TABLE T_Y (ID INT)",
            "SELECT TableName FROM sys_tables WHERE NOT (Description = 'x')",
            "SELECT TableName FROM sys_tables WHERE TableName LIKE 'T!_Y' ESCAPE '!'", ""));
        // Description is null, so Description = 'x' is unknown and NOT keeps it unknown: the first
        // query prints only its header. With '!' as the escape, '_' matches only itself, so TOY is
        // left out and only T_Y is found.
        assertTrue(out.endsWith("TableName\nTableName\nT_Y\n"), out);
    }

    @Test
    void literalsInTheSelectListOfASystemTableAreItsValues() throws Exception {
        String out = run("SELECT 'abc' AS S, 255 AS I, 2.5 AS D, NULL AS X FROM sys_tabletypes\n");
        // sys_tabletypes has two rows here, so each literal is printed once per row, with NULL
        // shown as "null".
        assertEquals("S\tI\tD\tX\nabc\t255\t2.5\tnull\nabc\t255\t2.5\tnull\n", out);
    }

    @Test
    void anInListNarrowsASystemTable() throws Exception {
        String out = run(String.join("\n",
            "CREATE TABLE CAT (ID INT)", "CREATE TABLE DOG (ID INT)", "CREATE TABLE EMU (ID INT)",
            "SELECT TableName FROM sys_tables WHERE TableName IN ('CAT', 'DOG')",
            "SELECT TableName FROM sys_tables WHERE TableName NOT IN ('CAT', 'DOG') AND TableName IN ('CAT', 'DOG', 'EMU')", ""));
        assertTrue(out.endsWith("TableName\nCAT\nDOG\nTableName\nEMU\n"), out);
    }

    @Test
    void hexOfANumberLiteralOrAbsIsItsHexDigits() throws Exception {
        String out = run("SELECT HEX(255) AS H, HEX(ABS(-255)) AS A FROM sys_tabletypes WHERE Name = 'VIEW'\n");
        // HEX(255) is FF, and ABS(-255) is 255, so it is FF too; the WHERE leaves one row.
        assertEquals("H\tA\nFF\tFF\n", out);
    }

    @Test
    void timestampColumnsAreMadeAndRead() throws Exception {
        String out = run(String.join("\n",
            "CREATE TABLE STAMPS (ID INT PRIMARY KEY, A TIMESTAMP, B TIMESTAMP_NTZ, C TIMESTAMP WITH TIME ZONE)",
            "INSERT INTO STAMPS VALUES (1, '2000-01-01 12:00:00', '2000-01-01 12:00:00', '2000-01-01 12:00:00 +05:45')",
            "SELECT A, B, C FROM STAMPS", ""));
        // The three timestamp column spellings all read back in one form with a fractional part,
        // including the value written with a zone offset.
        assertTrue(out.endsWith("A\tB\tC\n2000-01-01 12:00:00.0\t2000-01-01 12:00:00.0\t2000-01-01 12:00:00.0\n"), out);
    }

    @Test
    void hexTextBindsToABinaryColumn() throws Exception {
        String out = run(String.join("\n",
            "CREATE TABLE BLOBS (ID INT, B BINARY(2))",
            "INSERT INTO BLOBS (ID, B) VALUES (?, ?)", "1,ABCD", "",
            "SELECT B FROM BLOBS", ""));
        // The value row binds the text ABCD, four hex digits, to BINARY(2), which is two bytes,
        // and the column prints back as the same hex digits.
        assertTrue(out.endsWith("1 rows affected.\nB\nABCD\n"), out);
    }

    @Test
    void aFailedLogInPrintsOneErrorLine() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] settings = {"url=" + service.getUrl(), "account=acme", "user=ann", "password=nope", "authscheme=PASSWORD"};
        // run returns false when the log-in fails; the input is empty.
        assertFalse(new SqlConsole(settings, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new ByteArrayInputStream(new byte[0])));
        assertEquals("Error: Incorrect username or password was specified.", out.toString(StandardCharsets.UTF_8).trim());
    }

    @Test
    void aStatementTypedAfterTheSessionTokenExpiredRenewsTheSession() throws Exception {
        // The line comes after the one-second session token has expired; the master token is valid.
        InputStream late = new ByteArrayInputStream("SELECT 1 AS X\n".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // pos is ByteArrayInputStream's next read index, so only the first read waits 1.5
                // seconds, which is past the one-second session token.
                if (this.pos == 0) try { Thread.sleep(1500); } catch (InterruptedException e) { }
                return super.read(b, off, len);
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] settings = {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=db1", "schema=PUBLIC"};
        // The finally block restores the usual validity so that later tests on the shared service
        // are not affected.
        service.setValidity(1, 14400);
        try {
            new SqlConsole(settings, new PrintStream(out, true, StandardCharsets.UTF_8)).run(late);
        } finally {
            service.setValidity(3600, 14400);
        }
        assertEquals("X\n1", out.toString(StandardCharsets.UTF_8).trim());
    }

    @Test
    void aStatementThatOutlivesItsSessionTokenIsClosedWithoutAnError() throws Exception {
        // The query sleeps past the one-second session token: its abort on close renews the session.
        run("SELECT * FROM NativeQuery('CREATE ALIAS NAP FOR \"java.lang.Thread.sleep\"')\n");
        service.setValidity(1, 14400);
        try {
            // NAP(1500) sleeps 1.5 seconds; the expected X of 1 shows that COALESCE falls back to
            // 1, and the output holds no error line.
            assertEquals("X\n1\n", run("SELECT * FROM NativeQuery('SELECT COALESCE(NAP(1500), 1) AS X')\n"));
        } finally {
            service.setValidity(3600, 14400);
        }
    }

    @Test
    void theValueRowsOfAStatementThatFailsToParseArePassedOver() throws Exception {
        String out = run(String.join("\n",
            "SELECT NAME FROM PETS WHERE NAME = ? AND AND",
            "SELECT Name FROM sys_tabletypes",
            "",
            "SELECT 1 AS X", ""));
        // The failed statement has a '?', so the lines up to the blank one are taken as its value
        // rows and skipped rather than run. The position is zero-based: 41 characters come before
        // the second AND.
        assertEquals("Error: Syntax error: unexpected [AND] at position 41.\nX\n1\n", out);
    }

    @Test
    void anArgumentWithoutAnEqualsSignEndsTheProgramWithOneErrorLine() throws Exception {
        Process p = new ProcessBuilder(java.nio.file.Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "SolnoFen.SqlConsole", "url=" + service.getUrl(), "password").redirectErrorStream(true).start();
        // Arguments are counted from 1, so "password" is argument 2; redirectErrorStream merges
        // stderr into the captured output.
        assertEquals("Error: Argument 2 is not a connection property name=value.\n", new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(1, p.waitFor());
    }
}
