/*
 * Runs SqlConsole against a RestStandIn service with enablearrow=false, so statements go through
 * the built-in operations. Test data is set up on the direct path instead. run builds the base
 * settings, appends the extra ones after them, feeds newline-separated input and returns all
 * printed output. Tests shrink the service's chunk size, and it is reset to 1000 after each test.
 * Other tests build an ArrowConnection directly to wrap its cursor in result decorators, or look
 * up BuiltInOperations by name.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.RestStandIn;

/** The console with enablearrow=false, its catalog and statements run as the built-in operations. */
class OperationsPathTest
{
    /**
     * Shared by all tests. Tables a test creates stay for later tests, so each test uses its own
     * table names.
     */
    static RestStandIn service;

    @BeforeAll
    static void start() throws Exception {
        service = new RestStandIn(0, "acme");
        service.addUser("ann", "secret");
        service.start();
        // The tables are made on the direct path: the operations path runs no CREATE.
        run(String.join("\n", "CREATE TABLE DOG (ID INT PRIMARY KEY, NAME VARCHAR(20))",
            "INSERT INTO DOG VALUES (1, 'rex')", "INSERT INTO DOG VALUES (2, 'fido')", "INSERT INTO DOG VALUES (3, 'max')",
            "INSERT INTO DOG VALUES (4, 'bo')", "INSERT INTO DOG VALUES (5, 'kim')", ""), "enablearrow=true");
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    /**
     * Several tests set smaller chunks on the shared service, so the default is restored after
     * each one.
     */
    @AfterEach
    void inline() {
        service.getQueries().setChunkRows(1000);
    }

    /**
     * Returns everything the console printed, with failures as "Error: " lines, so tests compare
     * plain text.
     */
    static String run(String lines, String... more) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // enablearrow=false ends the base list. Extra settings come after it, so passing
        // enablearrow=true moves the run to the direct path.
        String[] base = {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=db1", "schema=PUBLIC", "enablearrow=false"};
        String[] settings = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, settings, base.length, more.length);
        new SqlConsole(settings, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void theConsoleListsSelectsAndCallsThroughTheOperations() throws Exception {
        // With two-row chunks, the five DOG rows span three chunks, yet they print in ID order.
        service.getQueries().setChunkRows(2);
        String out = run(String.join("\n",
            "SELECT * FROM sys_catalogs",
            "SELECT * FROM sys_schemas WHERE SchemaName = 'PUBLIC'",
            "SELECT * FROM sys_tables WHERE TableName = 'DOG'",
            "SELECT ColumnName, IsKey FROM sys_tablecolumns WHERE TableName = 'DOG'",
            "SELECT ColumnName, KeySeq FROM sys_keycolumns WHERE TableName = 'DOG'",
            "SELECT ProcedureName FROM sys_procedures",
            "SELECT ID, NAME FROM DOG",
            "SELECT * FROM NOPE",
            "CALL CURRENT_VERSION()", ""), "PageSize=1");
        // The last printed line, the value the CALL returns, is cut off before comparing, so only
        // the echoed call form is checked.
        assertEquals(String.join("\n",
            "CatalogName", "DB1",
            "CatalogName\tSchemaName", "DB1\tPUBLIC",
            "CatalogName\tSchemaName\tTableName\tTableType\tDescription", "DB1\tPUBLIC\tDOG\tTABLE\tnull",
            "ColumnName\tIsKey", "ID\ttrue", "NAME\tfalse",
            "ColumnName\tKeySeq", "ID\t1",
            "ProcedureName", "CURRENT_VERSION",
            "ID\tNAME", "1\trex", "2\tfido", "3\tmax", "4\tbo", "5\tkim",
            "Error: Table 'NOPE' does not exist or not authorized.",
            "PUBLIC.CURRENT_VERSION()"), out.substring(0, out.lastIndexOf('\n', out.length() - 2)).trim());
    }

    @Test
    void chunkedRowsComeInOrderReadInParallel() throws Exception {
        service.getQueries().setChunkRows(1);
        // One-row chunks downloaded with three parallel readers must still print in ID order, IDs
        // 2 to 5.
        String out = run("SELECT NAME FROM DOG WHERE ID > 1\n", "parallellevel=3", "PageSize=1");
        assertEquals("NAME\nfido\nmax\nbo\nkim", out.trim());
    }

    @Test
    void aFailedChunkDownloadIsReportedNotCutShort() throws Exception {
        service.getQueries().setChunkRows(2);
        // With chunk downloads failing, the SELECT must report an error instead of printing a
        // partial result, and the next statement must still run.
        service.getQueries().failChunkDownloads(10);
        try {
            String out = run("SELECT ID FROM DOG\nSELECT * FROM sys_catalogs\n", "MaxRetries=1", "RetryInterval=10");
            // The output must begin with the error, so not even the header of the failed SELECT is
            // printed.
            assertTrue(out.startsWith("Error: ") && out.endsWith("CatalogName\nDB1\n"), out);
        } finally {
            // Reset in finally so that a failed assertion cannot leave downloads failing for later
            // tests.
            service.getQueries().failChunkDownloads(0);
        }
    }

    /** A logged-in connection whose statements take the operations path (enablearrow=false). */
    private static ArrowConnection operationsConnection() throws Exception {
        // A ChunkRow serves as the JsonNode holding the properties. Each setting is split at its
        // first '='.
        JsonNode p = new ChunkRow();
        for (String s : new String[] {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=db1", "schema=PUBLIC", "enablearrow=false"})
            p.setString(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        Connection2 c = new Connection2(p);
        ArrowConnection arrow = new ArrowConnection(c, new EngineConnection(c));
        // The session is set up before any statement is created on this connection.
        arrow.initializeSession();
        return arrow;
    }

    /** A host reading a SELECT's rows through the result decorators: a type override, the sync columns. */
    @Test
    void decoratorsWrapTheOperationsCursor() throws Exception {
        ArrowConnection arrow = operationsConnection();
        // The two DOG rows with ID below 3, read as a ResultSource from the operations path.
        ResultSource rows = arrow.execute(arrow.createStatement(new QueryRequest(Statement.fromSql("SELECT ID, NAME FROM DOG WHERE ID < 3"), 0)), null, 0);
        ColumnRule rule = new ColumnRule();
        rule.name = "id";
        rule.typeName = "INT";
        ExpressionList<ColumnRule> rules = new ExpressionList<ColumnRule>();
        rules.add(rule);
        // The decorators nest from the inside out, and the rule retypes id. The expected header
        // shows that the rule matches ID ignoring case, that INT is reported as INTEGER, and that
        // four sync columns follow NAME.
        ResultSource r = new SyncColumnsWrapper(new ColumnAppendingWrapper(new ColumnOverrideResultSource(rows, null, rules, new ReadOptions(), false)));
        StringBuilder seen = new StringBuilder();
        // isLastChunk acts as the row advance here. It returns true while a row is current, so
        // each pass appends one row.
        for (ColumnDef d : r.getColumns()) seen.append(d.getName()).append(':').append(d.getTypeName()).append(' ');
        while (r.isLastChunk()) seen.append('|').append(r.getObject(0)).append(',').append(r.getObject(1)).append(',').append(r.getObject(2)).append(',').append(r.getObject(3));
        // Only the first four columns are read per row, and both boolean sync columns are false.
        assertEquals("ID:INTEGER NAME:VARCHAR _cdatasync_deleted:BOOLEAN _cdatasync_active:BOOLEAN _cdatasync_start:TIMESTAMP _cdatasync_end:TIMESTAMP |1,rex,false,false|2,fido,false,false", seen.toString());
    }

    /** A host asking for the active (key) column name first still gets the sync columns. */
    @Test
    void theSyncColumnsStayWhenTheActiveNameIsAskedFirst() throws Exception {
        SyncColumnsWrapper r = new SyncColumnsWrapper(new ListResultSource(new String[] {"ID", "NAME"}, new java.util.ArrayList<String[]>()));
        // getActiveName is null before the columns are listed, and asking for it first still lets
        // getColumns list the two columns plus three sync columns.
        assertNull(r.getActiveName());
        assertEquals(5, r.getColumns().length);
    }

    /** Every column getColumns lists is counted and read: the start and end times are null. */
    @Test
    void eachSyncColumnIsCountedAndRead() throws Exception {
        SyncColumnsWrapper r = new SyncColumnsWrapper(new ListResultSource(new String[] {"ID"}, java.util.List.<String[]>of(new String[] {"7"})));
        // getColumnCount agrees with getColumns. Past the source's one column, index 1 reads false
        // and indexes 2 and 3 read null.
        assertEquals(r.getColumns().length, r.getColumnCount());
        assertTrue(r.isLastChunk());
        assertEquals("7", r.getObject(0));
        assertEquals(false, r.getObject(1));
        assertNull(r.getObject(2));
        assertTrue(r.isNullAt(3));
    }

    @Test
    void operationsAreFoundUnderTheScriptsNames() throws Exception {
        // newOperation matches names ignoring case, as the uppercase form shows. An unknown name
        // throws a CoreException whose message contains that name.
        assertTrue(BuiltInOperations.newOperation("snowflakeadoListColumns") instanceof ForeignKeysLoader);
        assertTrue(BuiltInOperations.newOperation("SNOWFLAKEADOLISTSCHEMA") instanceof SchemaSessionInit);
        assertTrue(BuiltInOperations.newOperation("snowflakeadoExecuteCall") instanceof ProcedureCommand);
        CoreException e = assertThrows(CoreException.class, () -> BuiltInOperations.newOperation("snowflakeadoExecuteNothing"));
        assertTrue(e.getMessage().contains("snowflakeadoExecuteNothing"));
    }

    @Test
    void statementsTheOperationsDoNotRunSayWhich() throws Exception {
        // The console prints this error in place of running the CREATE.
        assertEquals("Error: The operations path runs no CREATE statement.", run("CREATE TABLE NOPE (ID INT)\n").trim());
    }

    /** INSERT through MergeUploadExecutor: one row, a batch of ? rows bound as arrays from a memory table, an unknown table. */
    @Test
    void theConsoleInsertsThroughTheOperations() throws Exception {
        // EMU is created on the direct path because the operations path refuses CREATE.
        run("CREATE TABLE EMU (ID INT PRIMARY KEY, NAME VARCHAR(20))\n", "enablearrow=true");
        // A statement with ? markers takes the following lines as comma-separated rows of values,
        // up to a blank line. NULL binds a null, which the SELECT prints as null.
        String out = run(String.join("\n",
            "INSERT INTO EMU VALUES (1, 'ann')",
            "INSERT INTO EMU (ID, NAME) VALUES (?, ?)", "2,bob", "3,NULL", "",
            "SELECT ID, NAME FROM EMU",
            "INSERT INTO NOPE VALUES (1, 'x')", ""), "_persist_client_binding_threshold=65280");
        // Each bound row gets its own line, numbered from 1, and the unknown table comes last as
        // an error.
        assertEquals(String.join("\n", "1 rows affected.", "Row 1: 1 rows affected.", "Row 2: 1 rows affected.",
            "ID\tNAME", "1\tann", "2\tbob", "3\tnull", "Error: Table 'NOPE' does not exist or not authorized."), out.trim());
    }

    /** The batch forms insert their rows into a temp table through snowflakeadoExecutePost, then merge or delete. */
    @Test
    void theBatchFormsRunWithTheirMergeSettings() throws Exception {
        run("CREATE TABLE OWL (ID INT PRIMARY KEY, NAME VARCHAR(20))\nINSERT INTO OWL VALUES (1, 'a')\nINSERT INTO OWL VALUES (2, 'b')\n", "enablearrow=true");
        // With both merge settings on, the UPDATE and the DELETE each report the two source rows.
        // The DELETE empties OWL, so only the header prints.
        assertEquals("2 rows affected.\n2 rows affected.\nID\tNAME",
            run("UPDATE OWL SELECT ID, NAME FROM OWL\nDELETE FROM OWL SELECT ID FROM OWL\nSELECT ID, NAME FROM OWL\n", "mergeupdate=true", "mergedelete=true").trim());
    }

    @Test
    void theConsoleUpdatesMergesAndDeletesThroughTheOperations() throws Exception {
        run("CREATE TABLE CAT (ID INT PRIMARY KEY, NAME VARCHAR(20))\nINSERT INTO CAT VALUES (1, 'tom')\nINSERT INTO CAT VALUES (2, 'kit')\n", "enablearrow=true");
        String out = run(String.join("\n",
            "UPDATE CAT SET NAME = 'tim' WHERE ID = 1",
            "MERGE INTO CAT USING CAT AS S ON CAT.ID = S.ID AND S.ID = 2 WHEN MATCHED THEN UPDATE SET NAME = 'kat'",
            "DELETE FROM CAT WHERE ID = 2",
            "SELECT ID, NAME FROM CAT",
            "UPDATE NOPE SET NAME = 'x'", ""));
        // The MERGE renames row 2 just before the DELETE removes it, so only the updated row 1
        // remains.
        assertEquals(String.join("\n", "1 rows affected.", "1 rows affected.", "1 rows affected.", "ID\tNAME", "1\ttim",
            "Error: Table 'NOPE' does not exist or not authorized."), out.trim());
    }

    /** An EXEC's literal arguments bound in order, a procedure's parameters listed, one row of ? values described and bound. */
    @Test
    void procedureArgumentsParametersAndPreparedStatementsRunThroughTheOperations() throws Exception {
        // The aliases are defined on the direct path with QueryPassthrough=true, and finally drops
        // them so a later run can define them again.
        run(String.join("\n", "CREATE ALIAS MOON_TOTAL AS $$ int moonTotal(int a, int b) { return a * 1000 + b; } $$",
            "CREATE TABLE PLANET (ID INT PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO PLANET VALUES (1, 'venus')", "INSERT INTO PLANET VALUES (2, 'mars')", ""), "enablearrow=true", "QueryPassthrough=true");
        try {
            // The prepared SELECT takes 1 from the next line and returns mars. The UPDATE binds
            // terra and 1 and changes one row.
            String out = run(String.join("\n",
                "EXEC MOON_TOTAL 2, 3",
                "SELECT ProcedureName FROM sys_procedures WHERE ProcedureName = 'MOON_TOTAL'",
                "SELECT ProcedureName, ColumnName, Direction, DataTypeName FROM sys_procedureparameters WHERE ProcedureName = 'MOON_TOTAL'",
                "SELECT NAME FROM PLANET WHERE ID > ?", "1", "",
                "UPDATE PLANET SET NAME = ? WHERE ID = ?", "terra,1", "",
                "SELECT ID, NAME FROM PLANET", ""));
            // EXEC echoes the call with numbered markers and prints 2 * 1000 + 3 = 2003. In the
            // listing, the row named after the procedure, with direction 6, precedes the inputs P1
            // and P2 with direction 1.
            assertEquals(String.join("\n", "PUBLIC.MOON_TOTAL(?1, ?2)", "2003", "ProcedureName", "MOON_TOTAL",
                "ProcedureName\tColumnName\tDirection\tDataTypeName", "MOON_TOTAL\tMOON_TOTAL\t6\tNUMBER", "MOON_TOTAL\tP1\t1\tNUMBER", "MOON_TOTAL\tP2\t1\tNUMBER",
                "NAME", "mars", "1 rows affected.", "ID\tNAME", "1\tterra", "2\tmars"), out.trim());
        } finally {
            run("DROP ALIAS MOON_TOTAL\n", "enablearrow=true", "QueryPassthrough=true");
        }
    }

    /** A CALL argument bound as a TIMESTAMP. */
    @Test
    void aTimestampArgumentIsBoundThroughTheOperations() throws Exception {
        run("CREATE ALIAS TS_DAY AS $$ int tsDay(java.sql.Timestamp t) { return t.toLocalDateTime().getDayOfMonth(); } $$\n", "enablearrow=true", "QueryPassthrough=true");
        try {
            ArrowConnection arrow = operationsConnection();
            ColumnValueList binds = new ColumnValueList();
            // One bind of JDBC type TIMESTAMP whose value is given as text. The procedure returns
            // that value's day of the month, 7.
            binds.add(new ColumnValue("1", java.sql.Types.TIMESTAMP, "2024-05-07 12:00:00"));
            ResultSource r = arrow.execute(arrow.createStatement(new QueryRequest(Statement.fromSql("CALL TS_DAY(?)"), 0)), binds, 0);
            // Moves to the single result row.
            assertTrue(r.isLastChunk());
            assertEquals("7", String.valueOf(r.getObject(0)));
        } finally {
            run("DROP ALIAS TS_DAY\n", "enablearrow=true", "QueryPassthrough=true");
        }
    }

    /** A signed number is an EXEC literal too. */
    @Test
    void execBindsANegativeNumberAsItsLiteral() throws Exception {
        run("CREATE ALIAS MOON_SUM AS $$ int moonSum(int a, int b) { return a * 10 + b; } $$\n", "enablearrow=true", "QueryPassthrough=true");
        try {
            // -1 * 10 + 0 gives -10, which shows the minus sign stayed with the literal.
            assertEquals("PUBLIC.MOON_SUM(?1, ?2)\n-10", run("EXEC MOON_SUM -1, 0\n").trim());
        } finally {
            run("DROP ALIAS MOON_SUM\n", "enablearrow=true", "QueryPassthrough=true");
        }
    }

    @Test
    void aBatchStatementNeedsItsMergeSetting() throws Exception {
        // Without mergeupdate and mergedelete, each batch form is refused with its own error.
        assertEquals("Error: The operation 'UPDATE' is not supported as a batch operation.\nError: The operation 'DELETE' is not supported as a batch operation.",
            run("UPDATE DOG SELECT ID, NAME FROM DOG\nDELETE FROM DOG SELECT ID FROM DOG\n").trim());
    }
}
