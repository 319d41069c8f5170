/*
 * Drives OdbcDispatch the way a native ODBC driver would, with NativeMemory providing the buffers.
 * The RestStandIn service is started once for the class with one account and user. connect
 * allocates an environment and a connection and passes the settings string. run executes SQL given
 * as wide characters, and diagnostic reads the first diagnostic record of a handle. The tests
 * cover a create, insert and select cycle with bound and fetched columns, and renewing a session
 * whose token was issued already expired.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.NativeMemory;
import stubs.RestStandIn;

/** The calls a native ODBC driver makes through OdbcDispatch, against the REST stand-in. */
class OdbcJobTest
{
    static RestStandIn service;
    /**
     * Each instance owns its memory and dispatcher. OdbcRulesTest reuses one instance's pair
     * through its static job field.
     */
    final NativeMemory memory = new NativeMemory();
    final OdbcDispatch odbc = new OdbcDispatch(memory);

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

    /** A connected connection handle, through SQLDriverConnect. */
    ConnHandle connect() {
        ConnHandle dbc = (ConnHandle) odbc.allocConnHandle((EnvHandle) odbc.allocEnv());
        String settings = "url=" + service.getUrl() + ";account=acme;user=ann;password=secret;authscheme=PASSWORD;database=db1;schema=PUBLIC";
        // A return of 0 means success. The settings select password authentication on database db1
        // and schema PUBLIC, and every later call runs on that session.
        assertEquals(0, odbc.bindConnParameter(dbc, memory.wide(settings), (short) -3, null, (short) 0, null, (short) 0, 0));
        return dbc;
    }

    int run(StmtHandle stmt, String sql) {
        return odbc.executeDirect(stmt, memory.wide(sql), -3);
    }

    String diagnostic(Handle h) {
        ByteBuffer state = memory.allocate(12), message = memory.allocate(512);
        // A return of 100 from this call means there is no record, so the method returns null.
        // Otherwise it joins state and message with a space, for example "HY000 Unknown
        // statement.".
        if (odbc.setHandleField((short) 3, h, (short) 1, state, memory.allocate(4), message, (short) 512, memory.allocate(2), 0) == 100) return null;
        return NativeMemory.readWide(state) + " " + NativeMemory.readWide(message);
    }

    @Test
    void aNativeDriverConnectsRunsFetchesAndReadsTheDiagnostic() throws Exception {
        Path log = Files.createTempFile("odbc", ".log");
        // The unknown setting Colour does not stop initialize from returning 0. It is only logged,
        // under its lowercased name, as the last assertion checks.
        assertEquals(0, odbc.initialize("LogFile=" + log + ";LogLevel=5;Colour=red"));
        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(connect());
        assertEquals(0, run(stmt, "CREATE TABLE PET (ID INT PRIMARY KEY, NAME VARCHAR(20))"));
        assertEquals(0, run(stmt, "INSERT INTO PET VALUES (1, 'rex')"));
        assertEquals(1, odbc.rowCount(stmt));
        assertEquals(0, run(stmt, "INSERT INTO PET VALUES (2, NULL)"));
        assertEquals(0, run(stmt, "SELECT ID, NAME FROM PET"));
        assertEquals(2, odbc.colCount(stmt));
        ByteBuffer id = memory.allocate(4), indicator = memory.allocate(8), text = memory.allocate(64);
        // Binds column 1 to the four-byte id buffer by its native address. Each fetch then writes
        // the ID there without any further call.
        odbc.setStmtNumAttr(stmt, 1, (short) -16, memory.addressOf(id), 4, memory.addressOf(memory.allocate(8)));
        List<String> rows = new ArrayList<String>();
        while (odbc.fetch(stmt) == 0) {
            // After each fetch, column 2 is read into text. The indicator holds -1 when the value
            // is NULL, which is the case for row 2.
            assertEquals(0, odbc.bindParameter(stmt, 2, (short) -8, text, 64, indicator));
            rows.add(id.getInt(0) + ":" + (indicator.getLong(0) == -1 ? "NULL" : NativeMemory.readWide(text)));
        }
        assertEquals(List.of("1:rex", "2:NULL"), rows);
        // Text that does not parse returns -1 and leaves a diagnostic record on the statement
        // handle.
        assertEquals(-1, run(stmt, "SELEC nonsense"));
        assertEquals("HY000 Unknown statement.", diagnostic(stmt));
        assertTrue(Files.readString(log).contains("Unknown setting 'colour'"));
    }

    @Test
    void aStatementAfterTheSessionTokenExpiredRenewsTheSession() {
        // SQLDriverConnect gets a session token issued already expired; the statement renews it.
        service.setValidity(-1, 14400);
        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(connect());
        // Tokens issued from now on get the normal validity, so only the token issued at connect
        // is expired.
        service.setValidity(3600, 14400);
        assertEquals(0, run(stmt, "SELECT 1"));
    }

    @Test
    void aPreparedStatementAfterTheSessionTokenExpiredRenewsTheSession() {
        // Its describe, before it runs, is the first call on the expired session token.
        service.setValidity(-1, 14400);
        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(connect());
        service.setValidity(3600, 14400);
        assertEquals(0, odbc.prepareStmt(stmt, memory.wide("SELECT 1 AS X WHERE 1 = ?")));
        ByteBuffer one = memory.allocate(4);
        // The int is written in native byte order because the bridge reads the bound buffer as a
        // native value.
        one.order(ByteOrder.nativeOrder()).putInt(0, 1);
        // Binds parameter 1 to this four-byte buffer. If execute fails, the message shows the
        // statement's diagnostic.
        assertEquals(0, odbc.bindParameter(stmt, 1, (short) 1, (short) 4, (short) 4, 0L, (short) 0, one, 4L, null));
        assertEquals(0, odbc.execute(stmt), () -> diagnostic(stmt));
    }
}
