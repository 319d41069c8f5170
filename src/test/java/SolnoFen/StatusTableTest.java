package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.RestStandIn;

/** The replication status table on the destination database (the REST stand-in's H2). */
class StatusTableTest
{
    /**
     * The stored rows hold this query with its select list stripped, so a query with any select
     * list and the same FROM and WHERE matches them.
     */
    static final String ORDERS = "SELECT ID, NAME FROM ORDERS WHERE ID > 5";
    /** ORDERS as the status table stores it: its select list stripped, written back, in Base64. */
    static final String STORED = ReplicateUtils.encode("SELECT  FROM \"ORDERS\" WHERE ID > 5");
    static RestStandIn service;
    static Connection2 session;
    static ArrowConnection destination;

    @BeforeAll
    static void start() throws Exception {
        service = new RestStandIn(0, "acme");
        service.addUser("ann", "secret");
        service.start();
        JsonNode properties = new ChunkRow();
        // Each entry is split at its first '=' into a property name and value. The source and
        // destination here are Orders and Warehouse.
        for (String p : new String[] {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=db1", "schema=PUBLIC", "source=Orders", "destination=Warehouse"})
            properties.setString(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        session = new Connection2(properties);
        destination = new ArrowConnection(session, new EngineConnection(session));
        // The session is initialized before the CREATE and INSERT statements below run on it.
        destination.initializeSession();
        // These are the columns of the status table, in the order the INSERTs fill them.
        SqlUtil.executeQuery("CREATE TABLE REPL_STATUS (Source VARCHAR(4000), Destination VARCHAR(4000), Query VARCHAR(4000), LastModTime TIMESTAMP, LastRunTime TIMESTAMP, Status VARCHAR(1), Info VARCHAR(4000), AffectedRows INT, Other VARCHAR(4000))", session).closeReader();
        // BAD_STATUS has only two columns, one of them of the wrong type, for the prepare error
        // below.
        SqlUtil.executeQuery("CREATE TABLE BAD_STATUS (Source VARCHAR(4000), Query INT)", session).closeReader();
        // The Orders row is stored with a NULL Destination, and LastModTime and LastRunTime are
        // given as text.
        run("INSERT INTO REPL_STATUS VALUES (?, NULL, ?, ?, ?, 'S', 'done', 42, NULL)", "Orders", STORED, "2024-05-01 10:00:00", "2024-05-01 10:05:00");
        // The Sales row names the destination Lake and has no times.
        run("INSERT INTO REPL_STATUS VALUES (?, ?, ?, NULL, NULL, 'F', NULL, 0, NULL)", "Sales", "Lake", STORED);
        ReplicateTableRegistry.setActive(new StatusTable());
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    static void run(String sql, String... values) throws Exception {
        ColumnValueList binds = new ColumnValueList();
        // Binds are named by position from "1", and every value is bound as VARCHAR, timestamps
        // included.
        for (int i = 0; i < values.length; i++) binds.add(new ColumnValue(String.valueOf(i + 1), Types.VARCHAR, values[i]));
        destination.execute(destination.createStatement(new QueryRequest(Statement.fromSql(sql), 0)), binds, 0).closeReader();
    }

    static ReplicateTable table(String name) {
        // The active StatusTable creates the instance over the named table, with a new context
        // each time.
        return ReplicateTableRegistry.getActive().newInstance(session, destination, new FromSource(name), new TableContext());
    }

    @Test
    void preparedStatusTableFindsTheStoredQueryAndReadsItsFields() throws Exception {
        ReplicateTable status = table("REPL_STATUS");
        // prepare is where a missing table or missing columns are reported, as the error test
        // below shows.
        status.prepare();
        ReplicateRecord record = status.find(Statement.fromSql(ORDERS), "Orders", "Warehouse");
        assertEquals("Orders", status.getField("Source", record));
        // Warehouse is read back although the row's Destination column is NULL.
        assertEquals("Warehouse", status.getField("Destination", record));
        assertEquals(STORED, status.getField("Query", record));
        assertEquals("S", status.getField("Status", record));
        assertEquals("done", status.getField("Info", record));
        assertEquals("42", String.valueOf(status.getField("AffectedRows", record)));
        assertTrue(String.valueOf(status.getField("LastRunTime", record)).startsWith("2024-05-01"), String.valueOf(status.getField("LastRunTime", record)));
        // _id joins source, destination and the query's id with '|', and ReplicateId is that query
        // id alone.
        assertEquals("Orders|Warehouse|" + ReplicateUtils.toId(ORDERS), status.getField("_id", record));
        assertEquals(ReplicateUtils.toId(ORDERS), status.getField("ReplicateId", record));
    }

    @Test
    void findMatchesTheQueryWhateverItsSelectListThenSourceAndDestination() throws Exception {
        ReplicateTable status = table("REPL_STATUS");
        // A different select list still matches the Orders row. A null destination matches that
        // row, whose Destination is NULL.
        assertNotNull(status.find(Statement.fromSql("SELECT NAME FROM ORDERS WHERE ID > 5"), "Orders", null));
        assertEquals("Lake", status.getField("Destination", status.find(Statement.fromSql(ORDERS), "Sales", "Lake")));
        // Without a destination the row must have none; without a source, no source either.
        assertNull(status.find(Statement.fromSql(ORDERS), "Sales", null));
        assertNull(status.find(Statement.fromSql(ORDERS), null, null));
        // The WHERE clause differs, ID > 6 against ID > 5, so no row matches.
        assertNull(status.find(Statement.fromSql("SELECT ID FROM ORDERS WHERE ID > 6"), "Orders", "Warehouse"));
    }

    @Test
    void unknownFieldMissingTableAndWrongColumnsAreErrors() throws Exception {
        ReplicateTable status = table("REPL_STATUS");
        ReplicateRecord record = status.find(Statement.fromSql(ORDERS), "Orders", null);
        assertEquals("Unknown status table field.", assertThrows(Exception.class, () -> status.getField("Nope", record)).getMessage());
        // NO_STATUS was never created, so prepare fails.
        assertTrue(assertThrows(CoreException.class, () -> table("NO_STATUS").prepare()).getMessage().contains("does not exist"));
        // BAD_STATUS lacks most status columns, so prepare fails.
        assertTrue(assertThrows(CoreException.class, () -> table("BAD_STATUS").prepare()).getMessage().contains("does not have the columns"));
    }
}
