package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.RestStandIn;

/** Chunks and retries, Arrow and temporal conversion, async and abort, errors. */
class SqlResultsRulesTest
{
    static RestStandIn service;

    @BeforeAll
    static void start() throws Exception {
        service = SqlResultsJobTest.service = new RestStandIn(0, "acme");
        service.addUser("ann", "secret");
        service.start();
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    @Test
    void chunksAreDownloadedInOrderWithRetriesAndPaged() throws Exception {
        // Each chunk holds 4 rows and the next 2 chunk downloads fail. With RetryInterval=10 the
        // retries come quickly and the rows still arrive complete and in order.
        service.getQueries().setChunkRows(4).failChunkDownloads(2);
        Connection2 c = SqlResultsJobTest.connect("RetryInterval=10");
        // 10 rows: 4 inline, then chunks of 4 and 2; the last chunk is smaller than the one before.
        String sql = "SELECT X, 'row ' || X, DATEADD(DAY, X, DATE '1970-01-01') FROM SYSTEM_RANGE(1, 10)";
        List<List<Object>> rows = SqlResultsJobTest.rows(SqlUtil.executeQuery(sql, c));
        assertEquals(10, rows.size());
        for (int i = 0; i < 10; i++) assertEquals(List.of(BigDecimal.valueOf(i + 1), "row " + (i + 1), Date.valueOf("1970-01-01").toLocalDate().plusDays(i + 1)),
            List.of(rows.get(i).get(0), rows.get(i).get(1), ((Date) rows.get(i).get(2)).toLocalDate()));

        service.getQueries().failChunkDownloads(10);
        Connection2 impatient = SqlResultsJobTest.connect("RetryInterval=10", "MaxRetries=1");
        Exception e = assertThrows(Exception.class, () -> SqlResultsJobTest.rows(SqlUtil.executeQuery(sql, impatient)));
        assertTrue(e.getMessage().contains("HTTP 503"), e.getMessage());
        // The failure count is reset here so the framework steps below start without failures.
        service.getQueries().failChunkDownloads(0);

        // The operations path: inline rows to the row sink, the chunks paged by ChunkDownloader.
        JsonNode params = new ChunkRow();
        params.setString("sqltext", sql);
        ResultCollector inline = new ResultCollector();
        CommandExecutor executor = new CommandExecutor(c.getProperties(), params, inline);
        StateStore state = new StateStore();
        executor.setAttribute("connection", c);
        executor.setAttribute("statestore", state);
        executor.execute(new AsyncQueryResults());
        // The collector receives three schema rows, one per column, then the 4 inline data rows: 3
        // + 4.
        assertEquals(3 + 4, inline.getRows().size());
        JsonNode schema = (JsonNode) inline.getRows().get(0);
        // X is an integer column, reported with scale 0 and precision 38.
        assertEquals(Arrays.asList("X", "0", "38"), Arrays.asList(schema.getString("ColumnName"), schema.getString("NumericScale"), schema.getString("NumericPrecision")));
        ChunkQueue pages = new ChunkQueue(10, c);
        // The queue is stored under rowbuffer, and the pages taken below come out of this same
        // queue.
        state.put("rowbuffer", pages);
        params.setString("PageSize", "3");
        // One chunk download fails here, so the paging step also has to retry.
        service.getQueries().failChunkDownloads(1);
        executor.execute(new ChunkDownloader(), params);
        List<Integer> sizes = new ArrayList<Integer>();
        List<Vector> paged = new ArrayList<Vector>();
        // Only the 6 chunked rows come through the queue, because the 4 inline rows went to the
        // collector. The loop stops at 6 rows.
        while (paged.size() < 6) {
            ResultGrid page = pages.take();
            sizes.add(page.getRowCount());
            for (int i = 0; i < page.getRowCount(); i++) paged.add(page.getRow(i));
        }
        // With PageSize 3 the chunk of 4 rows becomes pages of 3 and 1, and the chunk of 2 becomes
        // one page. Pages never span two chunks.
        assertEquals(List.of(3, 1, 2), sizes);
        // Row 5 in order, its date as ticks.
        assertEquals(Arrays.asList("5", "row 5", String.valueOf(5 * 864000000000L + 621355968000000000L)), paged.get(0));

        // One chunk alone (ChunkReadTask): its pages are numbered on from the page index given.
        List<Object[]> pagesStored = new ArrayList<Object[]>();
        // The handler records each page number together with that page's rows, in the order it is
        // called.
        state.put("chunkbuffer", (RowHandler2) (page, rowsOfPage) -> pagesStored.add(new Object[] {page, rowsOfPage}));
        JsonNode one = new ChunkRow();
        // chunknodes was filled by AsyncQueryResults. Entry 1 is the second chunk, which holds
        // rows 9 and 10.
        one.setString("chunkurl", ((ItemList) state.get("chunknodes")).get(1).name);
        one.setString("pageindex", "7");
        one.setString("PageSize", "1");
        // Starting at page index 7 with one row per page gives page 7 for row 9 and page 8 for row
        // 10.
        executor.execute(new ChunkReadTask(), one);
        List<String> stored = new ArrayList<String>();
        // The column is read by the lower-case key x, although the query names it X.
        for (Object[] p : pagesStored) for (Object r : (List) p[1]) stored.add(p[0] + ":" + ((JsonNode) r).getString("x"));
        assertEquals(List.of("7:9", "8:10"), stored);
    }

    @Test
    void arrowAndJsonResultsGiveTheSameValues() throws Exception {
        // Two-row chunks make both formats read across chunk boundaries for the five rows.
        service.getQueries().setChunkRows(2);
        Connection2 json = SqlResultsJobTest.connect();
        Connection2 arrow = SqlResultsJobTest.connect();
        // Only the arrow connection changes its session format; the json connection keeps the
        // default.
        SqlUtil.executeQuery(SqlUtil.buildAlterSession("JDBC_QUERY_RESULT_FORMAT", "'ARROW'"), arrow).closeReader();
        assertEquals("ARROW", SqlUtil.getSessionParameter("JDBC_QUERY_RESULT_FORMAT", arrow));
        // The query mixes a date before 1970, a time with half a second, microseconds, a half-hour
        // offset, a decimal, a boolean, a double and a NULL.
        String sql = "SELECT DATE '1969-12-31', TIME '23:59:58.5', TIMESTAMP '2024-03-01 10:30:00.123456', "
            + "TIMESTAMP WITH TIME ZONE '2024-03-01 10:30:00-05:30', CAST(12.34 AS DECIMAL(10,2)), TRUE, 1.5E0, CAST(NULL AS INT), X FROM SYSTEM_RANGE(1, 5)";
        ResultSource arrowCursor = SqlUtil.executeQuery(sql, arrow);
        assertTrue(arrowCursor instanceof ChunkedResultReader);
        List<List<Object>> fromArrow = SqlResultsJobTest.rows(arrowCursor);
        List<List<Object>> fromJson = SqlResultsJobTest.rows(SqlUtil.executeQuery(sql, json));
        assertEquals(5, fromArrow.size());
        assertEquals(fromJson, fromArrow);
        List<Object> row = fromArrow.get(4);
        assertEquals(Date.valueOf("1969-12-31"), row.get(0));
        // Time.toString drops the fraction, but the next line shows that the half second is kept
        // in the milliseconds.
        assertEquals("23:59:58", row.get(1).toString());
        assertEquals(500, ((Time) row.get(1)).getTime() % 1000);
        assertEquals(Timestamp.valueOf("2024-03-01 10:30:00.123456"), row.get(2));
        // TIMESTAMP_TZ shows the clock time in its own offset (of whole hours or not).
        assertEquals(Timestamp.valueOf("2024-03-01 10:30:00"), row.get(3));
        // The last five columns keep their types: BigDecimal, Boolean, Double, null, and X as
        // BigDecimal.
        assertEquals(Arrays.asList(new BigDecimal("12.34"), true, 1.5, null, new BigDecimal("5")), row.subList(4, 9));

        // As text, dates and times are written the same way by both cursors.
        ResultSource a = SqlUtil.executeQuery(sql, arrow), j = SqlUtil.executeQuery(sql, json);
        // Each cursor moves to its first row before values are read as text.
        assertTrue(a.isLastChunk() && j.isLastChunk());
        // Both cursors are asked for the four temporal columns with the same second argument, and
        // they must give the same text.
        for (int col : new int[] {0, 1, 2, 3}) assertEquals(j.getValue(col, 12), a.getValue(col, 12));
        assertEquals("23:59:58", a.getValue(1, 12));
        a.closeReader();
        j.closeReader();
        // The service's TIMESTAMP_TZ text: seconds since 1970 UTC and the offset in minutes plus 1440.
        assertEquals(Timestamp.valueOf("2024-03-01 10:30:00"), InternalTypeConverter.forType("timestamp_tz").convert("1709281800.000000000 1560"));
    }

    @Test
    void asyncQueriesArePolledAndATimedOutQueryIsAborted() throws Exception {
        // Polls every 50 ms.
        Connection2 async = SqlResultsJobTest.connect("useasyncquery=true", "asyncqueryinterval=50");
        // The query runs for longer than a poll interval: the polls answered "in progress" are not taken as its result.
        String sum = "SELECT SUM(a.X * b.X) FROM SYSTEM_RANGE(1, 2000) a, SYSTEM_RANGE(1, 2000) b";
        // The sum equals (2000 * 2001 / 2)^2 = 2001000^2 = 4004001000000.
        assertEquals(List.of(List.of(new BigDecimal("4004001000000"))), SqlResultsJobTest.rows(SqlUtil.executeQuery(sum, async, null, null, null)));

        service.getQueries().setSyncWait(100);
        // A timeout of 1 against a 100 ms poll interval makes the query expire before any poll can
        // see it finish.
        Connection2 c = SqlResultsJobTest.connect("asyncquerytimeout=1", "asyncqueryinterval=100");
        String slow = "SELECT SUM(a.X * b.X) FROM SYSTEM_RANGE(1, 100000) a, SYSTEM_RANGE(1, 100000) b";
        SnowflakeSQLException e = assertThrows(SnowflakeSQLException.class, () -> SqlUtil.executeQuery(slow, c));
        assertTrue(e.getMessage().startsWith("The asynchronous query '" + slow + "' has expired."));
        // The service stopped the statement: its result is the cancellation.
        String result = SqlUtil.sendGetRequest(SqlUtil.buildRequestUrl(c, "/queries/" + c.getProperty("_currentAsyncQueryId") + "/result"), c);
        Exception canceled = SqlUtil.parseErrorResponse(result);
        assertEquals(604, ((SnowflakeSQLException) canceled).getErrorCode());
        service.getQueries().setSyncWait(45000);
    }

    @Test
    void aFailingStatementBringsBackTheServiceError() throws Exception {
        Connection2 c = SqlResultsJobTest.connect();
        SnowflakeSQLException e = assertThrows(SnowflakeSQLException.class, () -> SqlUtil.executeQuery("SELECT * FROM nope", c));
        assertEquals(2003, e.getErrorCode());
        assertTrue(e.getMessage().startsWith("SQL compilation error:\nTable \"NOPE\" not found"), e.getMessage());

        // Through the command framework the error paths of the request name the code and message.
        JsonNode properties = new ChunkRow();
        // The connection's properties are copied so that the error paths can be added without
        // changing c.
        StringUtils.copyProperties(c.getProperties(), properties, true);
        // The error message and error code paths tell the framework where to find the code and
        // message in a failing response.
        StringUtils.applyPaths(properties, SnowflakeRestClient.ERROR_MESSAGE_PATHS, SnowflakeRestClient.ERROR_CODE_PATHS);
        JsonNode params = new ChunkRow();
        params.setString("sqltext", "SELEC 1");
        CommandExecutor executor = new CommandExecutor(properties, params, new ResultCollector());
        executor.setAttribute("connection", c);
        executor.setAttribute("statestore", new StateStore());
        // SELEC is not a keyword, so the request fails. The framework raises a CoreException whose
        // error type is the service's code, 001003.
        CoreException syntax = assertThrows(CoreException.class, () -> executor.execute(new AsyncQueryResults()));
        assertEquals("001003", syntax.getErrorType());

        // A session the service no longer knows asks for a new one.
        c.setProperty("_persist_sessiontoken", "ST-gone");
        // From here on c carries a token the service does not know, so this connection is not used
        // again.
        assertThrows(InvalidSessionTokenException.class, () -> SqlUtil.executeQuery("SELECT 1", c));
    }
}
