package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.RestStandIn;

/** Log in, then run SQL through SqlUtil against the REST stand-in and read its rows. */
class SqlResultsJobTest
{
    /**
     * Started once before the tests and stopped after them; connect reads its URL, so it must be
     * started before connect is called.
     */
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

    /** A logged-in connection, as LoginTest logs in. */
    static Connection2 connect(String... settings) throws Exception {
        // Any extra setting overrides these, because the loop below writes after them.
        JsonNode properties = new ChunkRow();
        properties.setString("url", service.getUrl());
        properties.setString("account", "acme");
        properties.setString("user", "ann");
        properties.setString("password", "secret");
        properties.setString("authscheme", "PASSWORD");
        // Each setting is split at its first '=', so "RetryInterval=10" gives key RetryInterval
        // and value 10, and a value may itself contain '='.
        for (String s : settings) properties.setString(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        Connection2 connection = new Connection2(properties);
        CommandExecutor executor = new CommandExecutor(new ChunkRow(), new ChunkRow(), new ResultCollector());
        executor.setAttribute("connection", connection);
        // Running the secondary handler performs the login and leaves the session on the
        // connection passed as an attribute.
        executor.execute(new AuthPolicy().newSecondaryHandler());
        return connection;
    }

    static List<List<Object>> rows(ResultSource cursor) throws Exception {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        // The loop reads a row for each time isLastChunk answers true and copies every column from
        // index 0 with getObject.
        while (cursor.isLastChunk()) {
            List<Object> row = new ArrayList<Object>();
            for (int i = 0; i < cursor.getColumnCount(); i++) row.add(cursor.getObject(i));
            rows.add(row);
        }
        // The reader is closed once it is drained, so callers must not read the cursor again.
        cursor.closeReader();
        return rows;
    }

    @Test
    void aQueryReturnsItsRowsAndDmlItsCounts() throws Exception {
        Connection2 c = connect();
        SqlUtil.executeQuery("CREATE TABLE orders (id INT, item VARCHAR(20), price DECIMAL(10,2), shipped DATE, at TIMESTAMP)", c).closeReader();
        // The list pairs the position "1" with a type/value list that binds the statement's single
        // ? as the TEXT value pen.
        ArrayList bindings = new ArrayList(List.of("1", new ArrayList(List.of("type", "TEXT", "value", "pen"))));
        ResultSource insert = SqlUtil.executeQuery("INSERT INTO orders SELECT X, ?, X * 1.25, DATEADD(DAY, X, DATE '2024-02-28'), TIMESTAMP '2024-03-01 10:30:00.25' FROM SYSTEM_RANGE(1, 3)", c, bindings, null, null);
        // SYSTEM_RANGE(1, 3) yields three values of X, so the insert reports 3 affected rows.
        assertEquals(3, insert.getRowCount());
        ResultSource cursor = SqlUtil.executeQuery("SELECT id, item, price, shipped, at FROM orders ORDER BY id", c);
        // The service gives the column name in upper case, ID, although it was written as id.
        assertEquals("ID", cursor.getColumns()[0].getName());
        // For X = 2 the price is 2 * 1.25 = 2.50 and the date is 2024-02-28 plus two days, which
        // is 2024-03-01 because 2024 has 29 February.
        assertEquals(List.of(
            List.of(new BigDecimal("1"), "pen", new BigDecimal("1.25"), Date.valueOf("2024-02-29"), Timestamp.valueOf("2024-03-01 10:30:00.25")),
            List.of(new BigDecimal("2"), "pen", new BigDecimal("2.50"), Date.valueOf("2024-03-01"), Timestamp.valueOf("2024-03-01 10:30:00.25")),
            List.of(new BigDecimal("3"), "pen", new BigDecimal("3.75"), Date.valueOf("2024-03-02"), Timestamp.valueOf("2024-03-01 10:30:00.25"))),
            rows(cursor));
    }
}
