package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.RestStandIn;

/** J11: the console with enablearrow=false, its catalog and statements run as operations. */
class OperationsPathTest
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

    static String run(String lines, String... more) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] base = {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=db1", "schema=PUBLIC"};
        String[] settings = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, settings, base.length, more.length);
        new SqlConsole(settings, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void theCatalogIsListedThroughTheOperations() throws Exception {
        System.out.println(run(String.join("\n", "CREATE TABLE OWNER (ID INT PRIMARY KEY, NAME VARCHAR(20))",
            "CREATE TABLE DOG (ID INT PRIMARY KEY, OWNER_ID INT, NAME VARCHAR(20))",
            "INSERT INTO OWNER VALUES (1, 'ann')", "INSERT INTO DOG VALUES (1, 1, 'rex')", "INSERT INTO DOG VALUES (2, 1, 'fido')", "INSERT INTO DOG VALUES (3, NULL, 'max')", "")));
        service.getQueries().setChunkRows(1);
        System.out.println(run("SELECT ID, NAME FROM DOG\nSELECT * FROM NOPE\nCALL CURRENT_VERSION()\nCALL NOPROC(1)\n", "enablearrow=false", "PageSize=1"));
        System.out.println(run("SELECT ID, NAME FROM DOG\n", "enablearrow=false", "parallellevel=2"));
        String out = run(String.join("\n",
            "SELECT * FROM sys_catalogs",
            "SELECT * FROM sys_schemas WHERE SchemaName = 'PUBLIC'",
            "SELECT * FROM sys_tables",
            "SELECT * FROM sys_tablecolumns",
            "SELECT * FROM sys_keycolumns",
            "SELECT * FROM sys_foreignkeys",
            "SELECT * FROM sys_procedures", ""), "enablearrow=false");
        System.out.println(out);
    }
}
