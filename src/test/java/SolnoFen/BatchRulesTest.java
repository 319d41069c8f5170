package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Batches, small (array binds) and large (past the binding threshold: a staged gzip CSV, then
 * COPY INTO, or a temporary table and a MERGE), and a batch with a bad row.
 */
class BatchRulesTest
{
    @BeforeAll
    static void start() throws Exception { BatchJobTest.start(); }

    @AfterAll
    static void stop() { BatchJobTest.stop(); }

    static final String[] MERGE = {"mergeupdate=true", "mergedelete=true"};
    static final String[] STAGED = {"mergeupdate=true", "mergedelete=true", "_persist_client_binding_threshold=2"};

    /** Each row 1 when the rows affected are as many as the rows, else -2 (SUCCESS_NO_INFO: row 9 is not there). */
    static final String EXPECTED = String.join("\n", "status", "Statement executed successfully.",
        "Row 1: 1 rows affected.", "Row 2: 1 rows affected.", "Row 3: 1 rows affected.", "Row 4: 1 rows affected.", "Row 5: 1 rows affected.",
        "Row 1: -2 rows affected.", "Row 2: -2 rows affected.", "Row 3: -2 rows affected.",
        "Row 1: -2 rows affected.", "Row 2: -2 rows affected.", "Row 3: -2 rows affected.",
        "ID\tNAME\tQTY", "1\ta \"quoted\" name\t11", "3\t\t33", "5\tnull\t50", "");

    static String batches(String table, String[] settings) throws Exception {
        return BatchJobTest.run(String.join("\n",
            "CREATE TABLE " + table + " (ID INT PRIMARY KEY, NAME VARCHAR(20), QTY INT)",
            "INSERT INTO " + table + " (ID, NAME, QTY) VALUES (?, ?, ?)",
            "1,a \"quoted\" name,10", "2,two,20", "3,,30", "4,plain,40", "5,NULL,50", "",
            "UPDATE " + table + " SET QTY = ? WHERE ID = ?",
            "11,1", "33,3", "99,9", "",
            "DELETE FROM " + table + " WHERE ID = ?",
            "2", "4", "8", "",
            "SELECT ID, NAME, QTY FROM " + table + "", ""), settings);
    }

    @Test
    void smallBatchesUseArrayBinds() throws Exception {
        assertEquals(EXPECTED, batches("SMALLB", MERGE).replace("\r", ""));
    }

    @Test
    void largeBatchesGoThroughTheStage() throws Exception {
        assertEquals(EXPECTED, batches("LARGEB", STAGED).replace("\r", ""));
    }

    /** The rows of a failed array bind run one by one: the bad row reports its error, the others land. */
    @Test
    void aBadRowIsReportedInTheBatchResults() throws Exception {
        badRow("BADB", MERGE);
        badRow("BADLARGEB", STAGED);
    }

    static void badRow(String table, String[] settings) throws Exception {
        String out = BatchJobTest.run(String.join("\n",
            "CREATE TABLE " + table + " (ID INT PRIMARY KEY, NAME VARCHAR(20))",
            "INSERT INTO " + table + " (ID, NAME) VALUES (?, ?)",
            "1,a", "two,b", "3,c", "",
            "SELECT ID FROM " + table, ""), settings);
        String[] lines = out.replace("\r", "").split("\n");
        assertEquals("Row 1: 1 rows affected.", lines[2]);
        assertTrue(lines[3].startsWith("Row 2: Error: "), out);
        assertEquals("Row 3: 1 rows affected.", lines[4]);
        assertEquals("ID\n1\n3", String.join("\n", java.util.Arrays.copyOfRange(lines, 5, lines.length)));
    }

    /** On the operations path (enablearrow=false) too, the rows of a failed batch INSERT run one by one. */
    @Test
    void aBadRowIsReportedOnTheOperationsPath() throws Exception {
        BatchJobTest.run("CREATE TABLE BADOPB (ID INT PRIMARY KEY, NAME VARCHAR(20))\nINSERT INTO BADOPB VALUES (2, 'x')\n");
        String out = BatchJobTest.run(String.join("\n",
            "INSERT INTO BADOPB (ID, NAME) VALUES (?, ?)", "1,a", "2,b", "3,c", "",
            "SELECT ID, NAME FROM BADOPB ORDER BY ID", ""), "enablearrow=false");
        String[] lines = out.replace("\r", "").split("\n");
        assertEquals("Row 1: 1 rows affected.", lines[0]);
        assertTrue(lines[1].startsWith("Row 2: Error: "), out);
        assertEquals("Row 3: 1 rows affected.", lines[2]);
        assertEquals("ID\tNAME\n1\ta\n2\tx\n3\tc", String.join("\n", java.util.Arrays.copyOfRange(lines, 3, lines.length)));
    }

    /** On the operations path UPDATE and DELETE batches take the columns' binding types from the catalog, as on the direct path. */
    @Test
    void updateAndDeleteBatchesRunOnTheOperationsPath() throws Exception {
        BatchJobTest.run("CREATE TABLE OPB (ID INT PRIMARY KEY, NAME VARCHAR(20))\nINSERT INTO OPB VALUES (1, 'a')\nINSERT INTO OPB VALUES (2, 'b')\nINSERT INTO OPB VALUES (3, 'c')\n");
        String out = BatchJobTest.run(String.join("\n",
            "UPDATE OPB SET NAME = ? WHERE ID = ?", "x,1", "y,2", "",
            "DELETE FROM OPB WHERE ID = ?", "2", "3", "",
            "SELECT ID, NAME FROM OPB", ""), "enablearrow=false");
        assertEquals(String.join("\n", "Row 1: 1 rows affected.", "Row 2: 1 rows affected.", "Row 1: 1 rows affected.", "Row 2: 1 rows affected.",
            "ID\tNAME", "1\tx", ""), out.replace("\r", ""));
    }

    /** The batch forms UPDATE t SELECT ... and DELETE FROM t SELECT ... are refused on the direct path, so no row changes. */
    @Test
    void theBatchFormsAreRefusedOnTheDirectPath() throws Exception {
        String out = BatchJobTest.run(String.join("\n",
            "CREATE TABLE MOONB (ID INT PRIMARY KEY, NAME VARCHAR(20), PLANET_ID INT)",
            "INSERT INTO MOONB VALUES (1, 'luna', 3)", "INSERT INTO MOONB VALUES (2, 'phobos', 4)", "INSERT INTO MOONB VALUES (3, 'deimos', 4)",
            "DELETE FROM MOONB SELECT ID FROM MOONB WHERE PLANET_ID = 4",
            "UPDATE MOONB SELECT ID, NAME FROM MOONB WHERE PLANET_ID = 4",
            "SELECT ID, NAME FROM MOONB", ""), MERGE);
        assertTrue(out.replace("\r", "").endsWith(String.join("\n",
            "Error: The operation 'DELETE' is not supported as a batch operation with enablearrow=true.",
            "Error: The operation 'UPDATE' is not supported as a batch operation with enablearrow=true.",
            "ID\tNAME", "1\tluna", "2\tphobos", "3\tdeimos", "")), out);
    }

    /** The temporary table of a merged batch keeps the column's precision and scale, in array binds and through the stage alike. */
    @Test
    void aMergedBatchKeepsTheDecimalPlaces() throws Exception {
        for (String[] settings : new String[][] {MERGE, STAGED}) {
            String table = settings == MERGE ? "DECB" : "DECLARGEB";
            String out = BatchJobTest.run(String.join("\n",
                "CREATE TABLE " + table + " (ID INT PRIMARY KEY, PRICE DECIMAL(9,2))",
                "INSERT INTO " + table + " VALUES (1, 1)", "INSERT INTO " + table + " VALUES (2, 2)",
                "UPDATE " + table + " SET PRICE = ? WHERE ID = ?", "22.50,1", "4.40,2", "",
                "SELECT ID, PRICE FROM " + table, ""), settings);
            assertTrue(out.replace("\r", "").endsWith("ID\tPRICE\n1\t22.50\n2\t4.40\n"), out);
        }
    }

    /** Past the threshold DATE, TIME and TIMESTAMP values are written in the stage's formats (YYYY-MM-DD, HH24:MI:SS, ...), so the COPY loads them. */
    @Test
    void datesAndTimesLoadThroughTheStage() throws Exception {
        String out = BatchJobTest.run(String.join("\n",
            "CREATE TABLE DATESB (ID INT PRIMARY KEY, D DATE, T TIME, TS DATETIME)",
            "INSERT INTO DATESB (ID, D, T, TS) VALUES (?, ?, ?, ?)", "1,2024-05-31,13:45:10,2024-05-31 13:45:10.123", "2,1999-12-31,23:59:59,1999-12-31 23:59:59", "",
            "SELECT ID, D, T, TS FROM DATESB", ""), STAGED);
        assertTrue(out.replace("\r", "").endsWith("1\t2024-05-31\t13:45:10\t2024-05-31 13:45:10.123\n2\t1999-12-31\t23:59:59\t1999-12-31 23:59:59.0\n"), out);
        java.util.function.Function<String, String> at = s -> java.time.LocalDateTime.parse(s).atZone(java.time.ZoneId.systemDefault())
            .format(java.time.format.DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss.SSS xxx"));
        String key = BatchJobTest.store.list("stage/named/").stream().filter(k -> k.endsWith("/DATESB_0")).findFirst().get();
        assertEquals("1,2024-05-31,13:45:10," + at.apply("2024-05-31T13:45:10.123") + "\n2,1999-12-31,23:59:59," + at.apply("1999-12-31T23:59:59") + "\n",
            new String(StageTransferJobTest.gunzip(BatchJobTest.store.read(key)), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A connection to the batch tests' stand-in, not yet logged in. */
    private static Connection2 connection() throws Exception {
        JsonNode properties = new ChunkRow();
        for (String p : new String[] {"url=" + BatchJobTest.service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=DB1", "schema=PUBLIC"})
            properties.setString(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        return new Connection2(properties);
    }

    /** TIMESTAMP_NTZ values are formatted by the log-in's CLIENT_TIMESTAMP_TYPE_MAPPING, so their rows go as array binds in one request. */
    @Test
    void timestampsGoAsArrayBinds() throws Exception {
        BatchJobTest.run("CREATE TABLE NTZB (ID NUMBER(9,0) PRIMARY KEY, TN TIMESTAMP_NTZ)\n");
        Connection2 connection = connection();
        new ArrowConnection(connection, new EngineConnection(connection)).initializeSession();
        BindBatchUploader uploader = new BindBatchUploader(2, Statement.fromSql("INSERT INTO NTZB (ID, TN) VALUES (?, ?)"), new BatchExecutor(connection), connection);
        uploader.addBatch(ArrowConnectionTest.row("1", "2024-02-01 01:00:00"));
        uploader.addBatch(ArrowConnectionTest.row("2", "2024-02-02 02:00:00.250"));
        uploader.setRowCount(2);
        assertEquals(2, uploader.execute());
        assertNull(uploader.getLastError());
        assertTrue(BatchJobTest.run("SELECT ID, TN FROM NTZB\n").replace("\r", "").endsWith("ID\tTN\n1\t2024-02-01 01:00:00.0\n2\t2024-02-02 02:00:00.25\n"));
    }

    /** UPDATE without mergeupdate has no bound path: its rows run one by one. */
    @Test
    void anUpdateWithoutMergeUpdateRunsRowByRow() throws Exception {
        String out = BatchJobTest.run(String.join("\n",
            "CREATE TABLE PLAINB (ID INT PRIMARY KEY, QTY INT)",
            "INSERT INTO PLAINB VALUES (1, 1)", "INSERT INTO PLAINB VALUES (2, 2)",
            "UPDATE PLAINB SET QTY = ? WHERE ID = ?", "10,1", "20,2", "30,3", "",
            "SELECT ID, QTY FROM PLAINB", ""));
        assertTrue(out.replace("\r", "").endsWith(String.join("\n", "Row 1: 1 rows affected.", "Row 2: 1 rows affected.", "Row 3: 0 rows affected.",
            "ID\tQTY", "1\t10", "2\t20", "")), out);
    }

    /** The bound run logs in again when the session token is no longer valid, and its rows land. */
    @Test
    void aBoundBatchLogsInAgainWhenTheSessionTokenIsNoLongerValid() throws Exception {
        BatchJobTest.run("CREATE TABLE RENEWB (ID INT PRIMARY KEY, NAME VARCHAR(20))\n");
        Connection2 connection = connection();
        ArrowConnection c = new ArrowConnection(connection, new EngineConnection(connection));
        BatchJobTest.service.setValidity(-1, 14400);
        c.initializeSession();
        BatchJobTest.service.setValidity(3600, 14400);
        String expired = connection.getProperty("_persist_sessiontoken");
        Statement insert = Statement.fromSql("INSERT INTO RENEWB (ID, NAME) VALUES (?, ?)");
        c.execute(insert, ArrowConnectionTest.row("1", "a"));
        c.execute(insert, ArrowConnectionTest.row("2", "b"));
        assertArrayEquals(new int[] {1, 1}, c.getBatchResults());
        assertNotEquals(expired, connection.getProperty("_persist_sessiontoken"));
        assertTrue(BatchJobTest.run("SELECT ID FROM RENEWB\n").replace("\r", "").endsWith("ID\n1\n2\n"));
    }
}
