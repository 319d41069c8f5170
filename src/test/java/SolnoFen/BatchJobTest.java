/*
 * Starts one REST service with user ann, account acme and stages kept in an object store. It runs
 * SqlConsole over typed lines and returns the console's output, which the test compares line by
 * line. start must run before run, because run reads service.getUrl(). BatchRulesTest reuses
 * start, stop, run and the static store.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ObjectStoreStandIn;
import stubs.RestStandIn;
import stubs.StageService;
import stubs.TlsFiles;

/** A statement with ? markers and several rows typed into the console runs as a batch. */
class BatchJobTest
{
    static RestStandIn service;
    static ObjectStoreStandIn store;

    @BeforeAll
    static void start() throws Exception {
        // Replaces the JVM-wide default SSLContext before the service starts. stop does not reset
        // it, so it stays in force for later tests in the same JVM.
        SSLContext.setDefault(TlsFiles.clientContext("stubs/tls/standin.p12", "standin"));
        // Each start gets a fresh temporary directory, so the store begins empty.
        store = new ObjectStoreStandIn(Files.createTempDirectory("objects").toString());
        // The service is given 0 rather than a fixed port, and clients take the address from
        // getUrl() after start.
        service = new RestStandIn(0, "acme").addUser("ann", "secret");
        service.getQueries().setStages(new StageService(store, "S3", false));
        service.start();
    }

    @AfterAll
    static void stop() {
        // The service is stopped before the store its stages write to.
        service.stop();
        store.stop();
    }

    /** The console's output for these lines; more settings (name=value) may follow the log-in ones. */
    static String run(String lines, String... more) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The log-in and namespace settings every run shares; callers' extra settings go after
        // them.
        String[] base = {"url=" + service.getUrl(), "account=acme", "user=ann", "password=secret", "authscheme=PASSWORD", "database=DB1", "schema=PUBLIC"};
        // Worked example: 7 base entries plus more = {"enablearrow=false"} gives an array of 8,
        // with the extra setting copied to index 7.
        String[] settings = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, settings, base.length, more.length);
        // The output stream flushes automatically and uses UTF-8, like the input bytes. run reads
        // the whole input, so everything is written before out is read.
        new SqlConsole(settings, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void rowsTypedAfterAStatementRunAsOneBatch() throws Exception {
        // The empty string after the rows adds a blank line, which ends the batch. The final ""
        // leaves a trailing newline after the SELECT.
        String out = run(String.join("\n",
            "CREATE TABLE TOY (ID INT PRIMARY KEY, NAME VARCHAR(20))",
            "INSERT INTO TOY (ID, NAME) VALUES (?, ?)",
            "1,ball", "2,kite", "3,doll", "",
            "SELECT ID, NAME FROM TOY", ""));
        // CREATE prints the status header, each batch row prints its own count, and SELECT prints
        // tab-separated rows. Carriage returns are stripped so the comparison holds on any
        // platform.
        assertEquals(String.join("\n", "status", "Statement executed successfully.",
            "Row 1: 1 rows affected.", "Row 2: 1 rows affected.", "Row 3: 1 rows affected.",
            "ID\tNAME", "1\tball", "2\tkite", "3\tdoll", ""), out.replace("\r", ""));
    }
}
