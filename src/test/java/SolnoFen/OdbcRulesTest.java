/*
 * Checks descriptors, attributes, diagnostics and catalog calls of the ODBC bridge. It reuses the
 * OdbcDispatch, NativeMemory and helper methods of one static OdbcJobTest instance. start launches
 * that class's service, connects once and fills a KIT table with two rows, and every test then
 * allocates statements on that shared connection. rows reads a whole result as pipe-joined text,
 * which the catalog tests split by position. OdbcJobTest's diagnostic supplies the SQLSTATE
 * checked after each failing call.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.NativeMemory;

/** Descriptors, attributes, diagnostics and catalog calls of the ODBC bridge. */
class OdbcRulesTest
{
    /**
     * Gives this class its memory and dispatcher. The service field is static, so
     * OdbcJobTest.start and stop manage it from here.
     */
    static final OdbcJobTest job = new OdbcJobTest();
    static final NativeMemory memory = job.memory;
    static final OdbcDispatch odbc = job.odbc;
    /**
     * Connected once in start and shared by all tests. A connection attribute that a test changes
     * carries into the others unless that test restores it.
     */
    static ConnHandle dbc;

    @BeforeAll
    static void start() throws Exception {
        OdbcJobTest.start();
        dbc = job.connect();
        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(dbc);
        // LABEL is NOT NULL so that the nullability reads below return 0 for it.
        assertEquals(0, job.run(stmt, "CREATE TABLE KIT (ID INT PRIMARY KEY, LABEL VARCHAR(30) NOT NULL)"));
        assertEquals(0, job.run(stmt, "INSERT INTO KIT VALUES (1, 'a')"));
        assertEquals(0, job.run(stmt, "INSERT INTO KIT VALUES (2, 'b')"));
    }

    @AfterAll
    static void stop() {
        OdbcJobTest.stop();
    }

    /**
     * Allocates a new statement on every call, so results open on other handles stay untouched.
     */
    static StmtHandle query(String sql) {
        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(dbc);
        assertEquals(0, job.run(stmt, sql));
        return stmt;
    }

    /** All rows of the current result, every column read as text with SQLGetData. */
    static List<String> rows(StmtHandle stmt) {
        List<String> rows = new ArrayList<String>();
        // One text buffer and one indicator buffer are reused for every column. Each value is
        // copied out with readWide before the next read overwrites it.
        ByteBuffer text = memory.allocate(256), indicator = memory.allocate(8);
        while (odbc.fetch(stmt) == 0) {
            StringBuilder row = new StringBuilder();
            // colCount is asked again on each pass, so it always follows the statement's current
            // result.
            for (int i = 1; i <= odbc.colCount(stmt); i++) {
                odbc.bindParameter(stmt, i, (short) -8, text, 256, indicator);
                // An indicator of -1 is printed as the word NULL, so a row compares as a plain
                // string such as "1|a".
                row.append(i > 1 ? "|" : "").append(indicator.getLong(0) == -1 ? "NULL" : NativeMemory.readWide(text));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    void theRowDescriptorDescribesTheResultAndDescriptorsSetGetAndCopy() {
        StmtHandle stmt = query("SELECT ID, LABEL FROM KIT");
        ByteBuffer name = memory.allocate(64), number = memory.allocate(8);
        // Field 1011 of column 2 writes the name LABEL into the wide buffer.
        assertEquals(0, odbc.bindColumn(stmt, 2, 1011, name, (short) 64, memory.allocate(2), number, 0));
        assertEquals("LABEL", NativeMemory.readWide(name));
        // Field 1002 reads the column's type as a number, which is 12 for the VARCHAR column.
        assertEquals(0, odbc.bindColumn(stmt, 2, 1002, name, (short) 64, null, number, 0));
        assertEquals(12, number.getInt(0));
        // Option 7 of setStmtOptionMapped reads the nullability into the number buffer.
        assertEquals(0, odbc.setStmtOptionMapped(stmt, 2, 7, name, (short) 64, null, number, 0));
        assertEquals(0, number.getInt(0), "SQL_COLUMN_NULLABLE of a NOT NULL column");
        // Column 3 lies past the two result columns, so the call returns -1 and sets state 07009.
        assertEquals(-1, odbc.bindColumn(stmt, 3, 1011, name, (short) 64, null, number, 0));
        assertEquals("07009", job.diagnostic(stmt).substring(0, 5));

        // The row descriptor that describes the open result, taken directly from the statement
        // handle.
        Descriptor ird = stmt.getImplRowDesc();
        ByteBuffer type = memory.allocate(2);
        // Record 1 gives the first column's name and writes its type into the two-byte buffer.
        assertEquals(0, odbc.setDescRec(ird, (short) 1, name, (short) 64, memory.allocate(2), type, null, null, null, null, null, 0));
        assertEquals("ID", NativeMemory.readWide(name));
        // A record number past the last column returns 100 instead of an error.
        assertEquals(100, odbc.setDescRec(ird, (short) 3, name, (short) 64, null, type, null, null, null, null, null, 0));
        // Record 0 is the header. Its field 1001 holds the record count, 2, as a short.
        assertEquals(0, odbc.setDescField(ird, (short) 0, (short) 1001, number, 8, null, 0));
        assertEquals(2, number.getShort(0));

        // Handle type 4 on the connection allocates a new descriptor that belongs to no statement.
        Descriptor app = (Descriptor) odbc.allocHandle((short) 4, dbc);
        // Passes 93 as the value for field 1002 of record 1; the next read shows the related field
        // 1007 set to 3.
        assertEquals(0, odbc.setDescFieldShort(app, (short) 1, (short) 1002, memory.NewDirectByteBuffer(93), 0, 0));
        assertEquals(0, odbc.setDescField(app, (short) 1, (short) 1007, number, 8, null, 0));
        assertEquals(3, number.getShort(0), "SQL_TYPE_TIMESTAMP gives SQL_DATETIME with subcode 3");
        // An unknown field identifier returns -1 and places state HY091 on the descriptor itself.
        assertEquals(-1, odbc.setDescField(app, (short) 1, (short) 777, number, 8, null, 0));
        assertEquals("HY091", job.diagnostic(app).substring(0, 5));
        Descriptor copy = (Descriptor) odbc.allocHandle((short) 4, dbc);
        // Copying the row descriptor carries its records over, so record 2 of the copy reads back
        // LABEL.
        assertEquals(0, odbc.copyDescriptor(ird, copy));
        assertEquals(0, odbc.setDescField(copy, (short) 2, (short) 1011, name, 64, null, 0));
        assertEquals("LABEL", NativeMemory.readWide(name));
    }

    @Test
    void attributesComeFromTheEngineAndLimitTheFetch() {
        ByteBuffer value = memory.allocate(8);
        // Attribute 102 reads 1 before any change is made.
        assertEquals(0, odbc.setConnField(dbc, 102, value, (short) 8, null, 0));
        assertEquals(1, value.getInt(0), "autocommit as the session reports it");
        // Setting 102 to 0 is reflected by the next read. Setting it back to 1 afterwards restores
        // the value the other tests on dbc expect.
        assertEquals(0, odbc.connExecDirect(dbc, 102, 0, 0));
        assertEquals(0, odbc.setConnField(dbc, 102, value, (short) 8, null, 0));
        assertEquals(0, value.getInt(0));
        assertEquals(0, odbc.connExecDirect(dbc, 102, 1, 0));
        ByteBuffer text = memory.allocate(64);
        // Info type 16 returns the database name exactly as the connection settings gave it, in
        // lowercase.
        assertEquals(0, odbc.getConnData(dbc, 16, text, 64, null, 0));
        assertEquals("db1", NativeMemory.readWide(text));
        // An info type the bridge does not know returns -1.
        assertEquals(-1, odbc.getConnData(dbc, 9999, text, 64, null, 0));

        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(dbc);
        assertEquals(0, odbc.bindStmtDirect(stmt, 1, 1), "SQL_ATTR_MAX_ROWS 1");
        assertEquals(0, job.run(stmt, "SELECT ID FROM KIT"));
        // With the limit of 1, the select over the two KIT rows yields a single row.
        assertEquals(1, rows(stmt).size());
        // After that fetch, attribute 14 is read as an eight-byte value.
        assertEquals(0, odbc.setStmtField(stmt, 14, value));
        assertEquals(1, value.getLong(0), "SQL_ATTR_ROW_NUMBER");
        // Asking for ten rows per fetch through attribute 27 is refused with -1.
        assertEquals(-1, odbc.bindStmtDirect(stmt, 27, 10), "only one row a fetch");
        // A new environment reports attribute 200 as 3 without anyone having set it.
        assertEquals(0, odbc.setEnvField((EnvHandle) odbc.allocEnv(), 200, value, 4, null));
        assertEquals(3, value.getInt(0), "SQL_OV_ODBC3");
    }

    @Test
    void diagnosticsAreKeptReadAndCleared() {
        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(dbc);
        // Fetching on a statement that has no result fails with 24000.
        assertEquals(-1, odbc.fetch(stmt));
        assertEquals("24000", job.diagnostic(stmt).substring(0, 5));
        ByteBuffer count = memory.allocate(4);
        // Field 2 of the header record counts the diagnostic records; there is exactly one.
        assertEquals(0, odbc.setHandleField((short) 3, stmt, (short) 0, (short) 2, count, (short) 4, null, 0));
        assertEquals(1, count.getInt(0));
        ByteBuffer state = memory.allocate(12), message = memory.allocate(256);
        // getEnvData given only the statement handle returns that statement's record, the cursor
        // error.
        assertEquals(0, odbc.getEnvData(null, null, stmt, state, memory.allocate(4), message, (short) 256, null, 0));
        assertEquals("Invalid cursor state: no open cursor.", NativeMemory.readWide(message));
        assertEquals(100, odbc.getEnvData(null, null, stmt, state, memory.allocate(4), message, (short) 256, null, 0), "SQLError removes what it returns");

        assertEquals(0, job.run(stmt, "SELECT LABEL FROM KIT WHERE ID = 1"));
        assertEquals(0, odbc.fetch(stmt));
        ByteBuffer small = memory.allocate(1), length = memory.allocate(8);
        // A one-byte buffer cannot hold the value read as type 1, so the call returns 1 with state
        // 01004.
        assertEquals(1, odbc.bindParameter(stmt, 1, (short) 1, small, 1, length));
        assertEquals("01004", job.diagnostic(stmt).substring(0, 5));
        // The length buffer receives the value's full length, not the number of bytes written.
        assertEquals(1, length.getLong(0), "the full length is reported");
        // Reading the text as type 2 cannot be converted, so the call returns -1 with state 07006.
        assertEquals(-1, odbc.bindParameter(stmt, 1, (short) 2, small, 2, length));
        assertEquals("07006", job.diagnostic(stmt).substring(0, 5));
        // A read into an eight-byte buffer succeeds, and that call alone removes the earlier
        // records.
        assertEquals(0, odbc.bindParameter(stmt, 1, (short) 1, memory.allocate(8), 8, length));
        assertNull(job.diagnostic(stmt), "a call clears the diagnostics of the last one");
    }

    @Test
    void initializeRejectsABadNumberAndTheClassLoaderResolvesRelativeEntries() throws Exception {
        // A non-numeric LogLevel makes initialize fail with -1, and so does an argument that is
        // not a string.
        assertEquals(-1, odbc.initialize("LogLevel=high"));
        assertEquals(-1, odbc.initialize(42));
        // invokeHelper calls createClassLoader by name. Relative entries in the colon-separated
        // path are resolved against the base directory, absolute ones are kept, and the order is
        // preserved.
        java.net.URLClassLoader loader = (java.net.URLClassLoader) OdbcDispatch.invokeHelper("createClassLoader", "/opt/driver", "lib/a.jar:/usr/b.jar");
        assertEquals(List.of("/opt/driver/lib/a.jar", "/usr/b.jar"), List.of(loader.getURLs()[0].getPath(), loader.getURLs()[1].getPath()));
        // Without a base directory, a relative entry raises an exception.
        assertThrows(Exception.class, () -> OdbcDispatch.invokeHelper("createClassLoader", null, "lib/a.jar"));
    }

    @Test
    void aClassPathEntryWithAnApostropheKeepsEveryEntry() throws Exception {
        // An apostrophe inside a path still yields one URL per entry, two in all.
        java.net.URLClassLoader loader = (java.net.URLClassLoader) OdbcDispatch.invokeHelper("createClassLoader", "/opt/driver", "/home/o'neil/a.jar:/usr/b.jar");
        assertEquals(2, loader.getURLs().length);
    }

    @Test
    void catalogCallsAnswerFromTheService() {
        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(dbc);
        // The table call with name KIT and the quoted type list 'TABLE' returns one row. Catalog
        // and schema come back uppercased as DB1 and PUBLIC, and the remarks column is NULL.
        assertEquals(0, odbc.setDescRecords(stmt, null, (short) 0, null, (short) 0, memory.wide("KIT"), (short) -3, memory.wide("'TABLE'"), (short) -3, 0));
        assertEquals(List.of("DB1|PUBLIC|KIT|TABLE|NULL"), rows(stmt));
        // The column call for KIT. Fields 4 and 5 of each row are the column name and type code,
        // and field 11 is the nullable flag, 0 for both NOT NULL columns.
        assertEquals(0, odbc.bindStmtDescribed(stmt, null, (short) 0, null, (short) 0, memory.wide("KIT"), (short) -3, null, (short) 0, 0));
        List<String> columns = new ArrayList<String>();
        for (String row : rows(stmt)) columns.add(String.join("|", List.of(row.split("\\|")).subList(3, 5)) + "|" + row.split("\\|")[10]);
        assertEquals(List.of("ID|3|0", "LABEL|12|0"), columns, "the service keeps INT as NUMBER (DECIMAL)");
        // The key call for KIT returns the one key column, ID, with sequence 1.
        assertEquals(0, odbc.bindStmtShortTwo(stmt, null, (short) 0, null, (short) 0, memory.wide("KIT"), (short) -3, 0));
        List<String> keys = rows(stmt);
        assertEquals(1, keys.size());
        assertTrue(keys.get(0).startsWith("DB1|PUBLIC|KIT|ID|1|"), keys.get(0));
    }

    @Test
    void catalogCallsKeepTheNamesAndTypesAskedForAndColumnSizeIsTheSize() {
        StmtHandle stmt = query("CREATE TABLE KIT_PART (ID INT, NOTE VARCHAR(12))");
        // Each entry holds a table pattern, a type list or null, and the expected table names
        // joined by commas. KIT matches only KIT, KIT_P% matches only KIT_PART, and K_T% matches
        // no view or system table, so it gives an empty string.
        String[][] asked = {{"KIT", null, "KIT"}, {"KIT_P%", "'TABLE'", "KIT_PART"}, {"K_T%", "'VIEW', 'SYSTEM TABLE'", ""}, {"NO_SUCH", null, ""}};
        for (String[] a : asked) {
            // A null type list is passed with length 0, and such a call returns tables of every
            // type.
            assertEquals(0, odbc.setDescRecords(stmt, null, (short) 0, memory.wide("PUBLIC"), (short) -3, memory.wide(a[0]), (short) -3, a[1] == null ? null : memory.wide(a[1]), (short) (a[1] == null ? 0 : -3), 0));
            List<String> tables = new ArrayList<String>();
            for (String row : rows(stmt)) tables.add(row.split("\\|")[2]);
            assertEquals(a[2], String.join(",", tables), a[0] + " " + a[1]);
        }
        // The column pattern NOTE limits the result to that one column of KIT_PART.
        assertEquals(0, odbc.bindStmtDescribed(stmt, null, (short) 0, memory.wide("PUBLIC"), (short) -3, memory.wide("KIT_PART"), (short) -3, memory.wide("NOTE"), (short) -3, 0));
        List<String> columns = new ArrayList<String>();
        // Fields 4 to 7 are the name, type code, type name and column size; the size is the
        // declared VARCHAR length, 12.
        for (String row : rows(stmt)) columns.add(String.join("|", List.of(row.split("\\|")).subList(3, 7)));
        assertEquals(List.of("NOTE|12|VARCHAR|12"), columns, "the named column alone, COLUMN_SIZE the VARCHAR's length");
    }

    @Test
    void proceduresForeignKeysAndNativeSqlAnswerFromTheEngine() throws Exception {
        // The setup goes through SqlUtil on the connection's own properties rather than
        // OdbcDispatch, and closeReader ends each result.
        for (String sql : new String[] {"CREATE SCHEMA S2", "CREATE TABLE S2.BIN (ID INT PRIMARY KEY, KIT_ID INT, CONSTRAINT FK_KIT FOREIGN KEY (KIT_ID) REFERENCES PUBLIC.KIT(ID))",
                "CREATE ALIAS TWICE FOR 'java.lang.Math.multiplyExact(int, int)'"})
            SqlUtil.executeQuery(sql, (Connection2) dbc.getArrow().getProperties()).closeReader();
        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(dbc);
        ByteBuffer kit = memory.wide("KIT"), s2 = memory.wide("S2"), bin = memory.wide("BIN");
        // The three forms name the primary table, the foreign table, or both. Each must yield the
        // same single FK_KIT row.
        for (ByteBuffer[] tables : new ByteBuffer[][] {{kit, null, null}, {null, s2, bin}, {kit, s2, bin}}) {
            assertEquals(0, odbc.bindStmtLong(stmt, null, (short) 0, null, (short) 0, tables[0], (short) -3, null, (short) 0, tables[1], (short) -3, tables[2], (short) -3, 0));
            List<String> keys = rows(stmt);
            assertEquals(1, keys.size());
            assertTrue(keys.get(0).startsWith("DB1|PUBLIC|KIT|ID|DB1|S2|BIN|KIT_ID|1|NULL|NULL|FK_KIT|"), keys.get(0));
        }
        // With no table named on either side, the call fails with HY009.
        assertEquals(-1, odbc.bindStmtLong(stmt, null, (short) 0, null, (short) 0, null, (short) 0, null, (short) 0, null, (short) 0, null, (short) 0, 0));
        assertEquals("HY009", job.diagnostic(stmt).substring(0, 5));

        assertEquals(0, odbc.bindStmtSmall(stmt, null, (short) 0, null, (short) 0, memory.wide("TWICE"), (short) -3, 0));
        // The procedure call finds TWICE under DB1.PUBLIC and describes it as a user-defined
        // procedure.
        assertEquals(List.of("DB1|PUBLIC|TWICE|NULL|NULL|NULL|user-defined procedure|NULL"), rows(stmt));
        // Lists TWICE's columns in catalog DB1. Fields 3 to 6 are procedure, column, column type
        // and data type. The row named after the procedure, with type 5, comes before inputs P1
        // and P2, which have type 1, and all three have data type 3.
        assertEquals(0, odbc.bindStmtLongTwo(stmt, memory.wide("DB1"), (short) -3, null, (short) 0, memory.wide("TWICE"), (short) -3, null, (short) 0, 0));
        List<String> parameters = new ArrayList<String>();
        for (String row : rows(stmt)) parameters.add(String.join("|", List.of(row.split("\\|")).subList(2, 6)));
        assertEquals(List.of("TWICE|TWICE|5|3", "TWICE|P1|1|3", "TWICE|P2|1|3"), parameters, "the return value, then the inputs");

        ByteBuffer text = memory.allocate(256);
        // setConnPairs rewrites the text into the service's SQL: IIF becomes a CASE expression and
        // the table name is quoted, while the ? marker is left as it is.
        assertEquals(0, odbc.setConnPairs(dbc, memory.wide("SELECT LABEL FROM KIT WHERE IIF(ID > 1, 1, 0) = 1 AND ID = ?"), -3, text, 256, null, 0));
        assertEquals("SELECT LABEL FROM \"KIT\" WHERE CASE WHEN ID > 1 THEN 1 ELSE 0 END = 1 AND ID = ?", NativeMemory.readWide(text));
        // A buffer past 32767 bytes holds the text as well.
        ByteBuffer large = memory.allocate(40000);
        // A buffer length of 40000 is accepted and gives the same rewritten form as the small
        // buffer.
        assertEquals(0, odbc.setConnPairs(dbc, memory.wide("SELECT LABEL FROM KIT"), -3, large, 40000, null, 0));
        assertEquals("SELECT LABEL FROM \"KIT\"", NativeMemory.readWide(large));
        // Text that cannot be rewritten returns -1 and leaves its diagnostic on the connection
        // handle.
        assertEquals(-1, odbc.setConnPairs(dbc, memory.wide("SELEC nonsense"), -3, text, 256, null, 0));
        assertEquals("HY000 Unknown statement.", job.diagnostic(dbc));
    }
}
