package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.RestStandIn;

/** On the direct path: ArrowConnection over the engine connection, against the REST stand-in. */
class ArrowConnectionTest
{
    static RestStandIn service;

    @BeforeAll
    static void start() throws Exception {
        service = new RestStandIn(0, "acme");
        service.addUser("ann", "secret");
        service.start();
        ArrowConnection c = connect();
        for (String sql : new String[] {
            "CREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(20))",
            "CREATE TABLE EMP (ID INT PRIMARY KEY, NAME VARCHAR(20), DEPT_ID INT, CONSTRAINT FK_DEPT FOREIGN KEY (DEPT_ID) REFERENCES DEPT(ID))",
            "CREATE VIEW EMP_NAMES AS SELECT NAME FROM EMP",
            "CREATE ALIAS TWICE FOR 'java.lang.Math.multiplyExact(int, int)'",
            "INSERT INTO DEPT VALUES (10, 'Sales')"})
            SqlUtil.executeQuery(sql, (Connection2) c.getProperties()).closeReader();
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    static ArrowConnection connect(String... settings) throws Exception {
        JsonNode properties = new ChunkRow();
        for (String s : new String[] {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=db1", "schema=PUBLIC"})
            properties.setString(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        for (String s : settings) properties.setString(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        Connection2 connection = new Connection2(properties);
        ArrowConnection arrow = new ArrowConnection(connection, new EngineConnection(connection));
        arrow.initializeSession();
        return arrow;
    }

    static ColumnValueList row(Object... values) {
        ColumnValueList row = new ColumnValueList();
        for (int i = 0; i < values.length; i++) row.add(new ColumnValue(String.valueOf(i + 1), Types.VARCHAR, values[i]));
        return row;
    }

    static List<String> run(ArrowConnection c, String sql, ColumnValueList binds) throws Exception {
        ResultSource r = c.execute(c.createStatement(new QueryRequest(Statement.fromSql(sql), 0)), binds, 0);
        List<String> rows = new ArrayList<String>();
        while (r.isLastChunk()) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < r.getColumnCount(); i++) line.append(i > 0 ? "|" : "").append(r.getValue(i, Types.VARCHAR));
            rows.add(line.toString());
        }
        r.closeReader();
        return rows;
    }

    @Test
    void preparedStatementIsDescribedThenRunWithItsBindsInOrder() throws Exception {
        ArrowConnection c = connect();
        StatementHandle insert = c.createStatement(new QueryRequest(Statement.fromSql("INSERT INTO EMP (ID, NAME, DEPT_ID) VALUES (?, ?, ?)"), 0));
        assertEquals(3, c.getResultSet(insert).parameters.length);
        assertEquals(1, c.execute(insert, row("1", "ann", null), 0).getRowCount());
        assertEquals(List.of("1|ann|null"), run(c, "SELECT ID, NAME, DEPT_ID FROM EMP WHERE DEPT_ID IS NULL AND NAME = ? AND ID < ?", row("ann", "5")));
    }

    @Test
    void cancelStopsTheRunningStatementAndDoesNothingWithoutOne() throws Exception {
        CancellableCommand command = new CancellableCommand(null, null);
        command.cancelStatement();
        try (java.sql.Connection h2 = java.sql.DriverManager.getConnection("jdbc:h2:mem:")) {
            java.sql.Statement running = h2.createStatement();
            command.setStatement(running);
            new Thread(() -> { try { Thread.sleep(300); command.cancelStatement(); } catch (Exception e) { } }).start();
            java.sql.SQLException e = assertThrows(java.sql.SQLException.class, () -> running.executeQuery("SELECT SUM(X) FROM SYSTEM_RANGE(1, 100000000000)"));
            assertEquals(57014, e.getErrorCode());
        }
    }

    @Test
    void batchCountsEachRowAndKeepsTheErrorOfAFailedOne() throws Exception {
        ArrowConnection c = connect();
        Statement insert = Statement.fromSql("INSERT INTO DEPT VALUES (?, ?)");
        c.execute(insert, row("20", "Ops"));
        c.execute(insert, row("10", "Dup"));
        c.execute(insert, row("30", "Dev"));
        assertArrayEquals(new int[] {1, -3, 1}, c.getBatchResults());
        assertNull(c.getBatchError(0));
        assertTrue(c.getBatchError(1).getMessage().contains("Unique index or primary key violation"), c.getBatchError(1).getMessage());
        c.clearBatch();
        assertEquals(0, c.getBatchSize());
    }

    @Test
    void batchLogsInAgainWhenTheSessionTokenIsNoLongerValid() throws Exception {
        // A session token issued already expired; the renewal names it and gets a new one.
        service.setValidity(-1, 14400);
        ArrowConnection c = connect();
        service.setValidity(3600, 14400);
        String expired = c.getProperties().getProperty("_persist_sessiontoken");
        c.execute(Statement.fromSql("INSERT INTO DEPT VALUES (?, ?)"), row("40", "Lab"));
        assertArrayEquals(new int[] {1}, c.getBatchResults());
        assertNotEquals(expired, c.getProperties().getProperty("_persist_sessiontoken"));
    }

    @Test
    void rollbackUndoesAndCommitKeeps() throws Exception {
        ArrowConnection c = connect();
        c.setAutoCommit(false);
        assertFalse(c.getAutoCommit());
        run(c, "INSERT INTO DEPT VALUES (50, 'Temp')", null);
        c.rollback();
        c.beginTransaction();
        run(c, "INSERT INTO DEPT VALUES (60, 'Kept')", null);
        c.commit();
        assertEquals(List.of("Kept"), run(connect(), "SELECT NAME FROM DEPT WHERE ID >= 50", null));
    }

    @Test
    void passthroughSendsTheTextAsWrittenAndNativeQueryAllowsOnlySelectStar() throws Exception {
        // Rewritten, the lower-case name is quoted and names no table; sent as written it does.
        assertThrows(Exception.class, () -> run(connect(), "select name from dept where id = ?", row("10")));
        assertEquals(List.of("Sales"), run(connect("QueryPassthrough=true"), "select name from dept where id = ?", row("10")));
        assertEquals(List.of("Sales"), run(connect(), "SELECT * FROM NativeQuery('select name from dept where id = 10')", null));
        Exception e = assertThrows(Exception.class, () -> run(connect(), "SELECT * FROM NativeQuery('select 1') WHERE X = 1", null));
        assertTrue(e.getMessage().contains("only SELECT * FROM NativeQuery() is allowed"), e.getMessage());
    }

    @Test
    void nativeQueryTextTheParserCannotReadIsSentAsWritten() throws Exception {
        assertEquals(List.of("1"), run(connect(), "SELECT * FROM NativeQuery('SELECT CAST(1 AS VARCHAR) AS X')", null));
    }

    @Test
    void aMissingBindValueIsReportedByItsPosition() throws Exception {
        Exception e = assertThrows(Exception.class, () -> run(connect("QueryPassthrough=true"), "SELECT ID FROM DEPT WHERE ID = ? AND NAME = ?", row("10")));
        assertEquals("Bind variable '2' not set.", e.getMessage());
    }

    @Test
    void catalogCallsReadTheServicesShowAndDescAnswers() throws Exception {
        ArrowConnection c = connect();
        assertEquals("DB1", c.getCatalogs()[0].name);
        Column[] views = c.getTables("db1", "PUBLIC", null, new String[] {"VIEW"});
        assertEquals(1, views.length);
        assertEquals("EMP_NAMES", views[0].name);
        // With includetabletypes the tables are read from INFORMATION_SCHEMA.TABLES, in the service's own types.
        Column[] typed = connect("includetabletypes=true").getTables("DB1", "PUBLIC", "DEPT", null);
        assertEquals("DB1|DEPT|BASE TABLE", typed[0].catalog + "|" + typed[0].name + "|" + typed[0].type);

        ColumnDef[] columns = c.getColumns("db1", "PUBLIC", "EMP", null);
        assertEquals("ID", columns[0].getName());
        assertTrue(columns[0].isKey());
        assertFalse(columns[2].isKey());
        assertEquals(Types.VARCHAR, columns[1].getSqlType());

        ForeignKeyInfo[] imported = c.getForeignKeys("db1", "PUBLIC", "EMP", 1);
        assertEquals(1, imported.length);
        assertEquals("DEPT|ID|DEPT_ID|FK_DEPT|1", imported[0].pkTable + "|" + imported[0].pkColumn + "|" + imported[0].fkColumn + "|" + imported[0].fkName + "|" + imported[0].keySequence);
        assertEquals("EMP", c.getForeignKeys("db1", "PUBLIC", "DEPT", 2)[0].fkTable);

        assertTrue(java.util.Arrays.stream(c.getProcedures("db1", "PUBLIC", null)).anyMatch(p -> p.name.equals("TWICE")));
        Procedure[] parameters = c.getProcedureColumns("DB1", "PUBLIC", "TWICE");
        assertEquals(3, parameters.length);
        assertEquals(6, parameters[0].direction);
        assertEquals(1, parameters[1].direction);
        assertEquals(3, c.getProcedureColumns("DB1", "PUBLIC", null).length); // the built-in CURRENT_VERSION is passed over

        Exception e = assertThrows(Exception.class, () -> c.getSchemas("nodb"));
        assertTrue(e.getMessage().contains("does not exist or not authorized"), e.getMessage());
    }

    @Test
    void catalogCallsGiveOnlyTheNamesAskedFor() throws Exception {
        ArrowConnection c = connect();
        assertEquals(List.of("DEPT"), java.util.Arrays.stream(c.getTables("db1", "PUBLIC", "DEPT", null)).map(t -> t.name).toList());
        assertEquals(List.of("NAME"), java.util.Arrays.stream(c.getColumns("db1", "PUBLIC", "EMP", "NAME")).map(ColumnDef::getName).toList());
        assertEquals(List.of("TWICE"), java.util.Arrays.stream(c.getProcedures("db1", "PUBLIC", "TWICE")).map(p -> p.name).toList());
        // One type other than TABLE or VIEW lists the objects, for the caller to pick by type.
        assertTrue(c.getTables("db1", "PUBLIC", null, new String[] {"SYSTEM TABLE"}).length > 0);
    }
}
