/*
 * Drives OdbcDispatch as a native driver's calls would, with NativeMemory supplying buffers, wide
 * strings and addresses. It allocates environment, connection and statement handles in that order
 * and connects to a REST service started here. It then creates and fills a table, reads it back,
 * reads the diagnostic of a failing statement and tears everything down, printing the return
 * codes.
 */
package SolnoFen;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import stubs.NativeMemory;
import stubs.RestStandIn;

/**
 * The calls a native ODBC driver makes through OdbcDispatch, with NativeMemory as its memory:
 * initialize, connect with a connection string, run statements, fetch rows (one column bound, one
 * read with SQLGetData), read the diagnostic of a bad statement, and disconnect. Runs against the
 * REST stand-in started here.
 */
public class OdbcExample {
    public static void main(String[] args) throws Exception {
        // The connection string takes the service's URL from getUrl at run time, and its account
        // and user match those given to the service here.
        RestStandIn service = new RestStandIn(0, "acme");
        service.addUser("ann", "secret");
        service.start();
        NativeMemory memory = new NativeMemory();
        OdbcDispatch odbc = new OdbcDispatch(memory);
        Path log = Files.createTempFile("odbc", ".log");
        System.out.println("initialize: " + odbc.initialize("LogFile=" + log + ";LogLevel=5"));

        EnvHandle env = (EnvHandle) odbc.allocEnv();
        ConnHandle dbc = (ConnHandle) odbc.allocConnHandle(env);
        String settings = "url=" + service.getUrl() + ";account=acme;user=ann;password=secret;authscheme=PASSWORD;database=db1;schema=PUBLIC";
        ByteBuffer completed = memory.allocate(1024);
        // completed receives the connection string as completed by the call, and its 1024-byte
        // size is passed alongside it.
        System.out.println("SQLDriverConnect: " + odbc.bindConnParameter(dbc, memory.wide(settings), (short) -3, completed, (short) 1024, memory.allocate(2), (short) 0, 0));

        StmtHandle stmt = (StmtHandle) odbc.allocStmtHandle(dbc);
        for (String sql : new String[] {"CREATE TABLE PET (ID INT PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO PET VALUES (1, 'rex')", "INSERT INTO PET VALUES (2, 'tom')"})
            System.out.println("SQLExecDirect " + sql + ": " + odbc.executeDirect(stmt, memory.wide(sql), -3));

        System.out.println("SQLExecDirect: " + odbc.executeDirect(stmt, memory.wide("SELECT ID, NAME FROM PET"), -3));
        int columns = odbc.colCount(stmt);
        ByteBuffer name = memory.allocate(256);
        ByteBuffer type = memory.allocate(2);
        StringBuilder header = new StringBuilder();
        // name and type are reused for every column, so each column's values are copied into
        // header before the next describe call overwrites them.
        for (int i = 1; i <= columns; i++) {
            odbc.bindDescParameter(stmt, i, name, (short) 256, memory.allocate(2), type, memory.allocate(8), memory.allocate(2), memory.allocate(2), 0);
            header.append(i > 1 ? "\t" : "").append(NativeMemory.readWide(name)).append(" (type ").append(type.getShort(0)).append(")");
        }
        System.out.println(header);
        ByteBuffer id = memory.allocate(4);
        ByteBuffer idIndicator = memory.allocate(8);
        // Column 1 is bound once to id's address before the loop, so each successful fetch leaves
        // that row's ID in id. Column 2 is instead read into text after every fetch.
        odbc.setStmtNumAttr(stmt, 1, (short) -16, memory.addressOf(id), 4, memory.addressOf(idIndicator));
        ByteBuffer text = memory.allocate(64);
        ByteBuffer textIndicator = memory.allocate(8);
        // The loop continues while fetch returns 0 and ends at the first other return code.
        while (odbc.fetch(stmt) == 0) {
            odbc.bindParameter(stmt, 2, (short) -8, text, 64, textIndicator);
            System.out.println(id.getInt(0) + "\t" + NativeMemory.readWide(text));
        }
        odbc.setStmtOption(stmt, 0);

        System.out.println("SQLExecDirect SELEC nonsense: " + odbc.executeDirect(stmt, memory.wide("SELEC nonsense"), -3));
        ByteBuffer state = memory.allocate(12);
        ByteBuffer message = memory.allocate(512);
        // The diagnostic is read from stmt straight after the failing statement, with the sizes of
        // state and message passed in.
        odbc.setHandleField((short) 3, stmt, (short) 1, state, memory.allocate(4), message, (short) 512, memory.allocate(2), 0);
        System.out.println("SQLGetDiagRec: " + NativeMemory.readWide(state) + " " + NativeMemory.readWide(message));

        // Teardown runs in reverse order of allocation: the statement, then the connection, then
        // the environment, and finally the service.
        odbc.setStmtOption(stmt, 1);
        System.out.println("SQLDisconnect: " + odbc.fetchConnAttr(dbc));
        odbc.connectAttr(dbc);
        odbc.freeEnv(env);
        service.stop();
    }
}
