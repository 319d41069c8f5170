package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ObjectStoreStandIn;
import stubs.RestStandIn;
import stubs.StageService;
import stubs.TlsFiles;

/** PUT files to a stage and GET them back, as GetCommandRunner runs them; COPY INTO loads a staged CSV. */
class StageTransferJobTest
{
    static RestStandIn service;
    static ObjectStoreStandIn store;

    @BeforeAll
    static void start() throws Exception {
        SSLContext.setDefault(TlsFiles.clientContext("stubs/tls/standin.p12", "standin"));
        store = new ObjectStoreStandIn(Files.createTempDirectory("objects").toString());
        service = new RestStandIn(0, "acme").addUser("ann", "secret");
        service.start();
    }

    @AfterAll
    static void stop() {
        service.stop();
        store.stop();
    }

    /** A logged-in connection to a service whose stages are kept in the style given (S3, AZURE, GCS). */
    static Connection2 connect(String style, boolean encrypt) throws Exception {
        service.getQueries().setStages(new StageService(store, style, encrypt));
        JsonNode properties = new ChunkRow();
        properties.setString("url", service.getUrl());
        properties.setString("account", "acme");
        properties.setString("user", "ann");
        properties.setString("password", "secret");
        properties.setString("authscheme", "PASSWORD");
        Connection2 connection = new Connection2(properties);
        CommandExecutor executor = new CommandExecutor(new ChunkRow(), new ChunkRow(), new ResultCollector());
        executor.setAttribute("connection", connection);
        executor.execute(new AuthPolicy().newSecondaryHandler());
        return connection;
    }

    /** A PUT or GET statement run the way GetCommandRunner runs it. */
    static ResultSource transfer(String sql, Connection2 c) throws Exception {
        // The SQL is parsed into a command object, and the branch below picks download or upload
        // by its type.
        BaseExpression command = Statement.fromSql(sql).getQuery();
        if (command instanceof GetCommand) {
            GetCommand get = (GetCommand) command;
            // The stage is resolved by name on the connection, and the handler runs with the
            // parallelism the GET asked for.
            return StageCommand.createHandler(get.getParallelism(), StageCommand.resolveNamedStage(get.getStageName(), c), c).executeDownload(get);
        }
        // Anything that is not a GetCommand is cast to PutCommand, so only PUT and GET statements
        // may be passed here.
        PutCommand put = (PutCommand) command;
        return StageCommand.createHandler(put.getParallelism(), StageCommand.resolveNamedStage(put.getName(), c), c).executeUpload(put);
    }

    /** The rows of a transfer, in file order (files move in parallel). */
    static List<List<Object>> sorted(ResultSource cursor) throws Exception {
        List<List<Object>> rows = SqlResultsJobTest.rows(cursor);
        // Rows are ordered by the string of column 0, the file name, so "a.csv" comes before
        // "b.csv".
        rows.sort((x, y) -> String.valueOf(x.get(0)).compareTo(String.valueOf(y.get(0))));
        return rows;
    }

    static byte[] gunzip(byte[] data) throws Exception {
        // The whole gzip stream is inflated into memory.
        return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
    }

    @Test
    void filesPutComeBackWithGetAndCopyLoadsThem() throws Exception {
        Connection2 c = connect("S3", true);
        Path local = Files.createTempDirectory("put");
        Files.writeString(local.resolve("a.csv"), "1,pen\n2,\"ink, blue\"\n");
        Files.writeString(local.resolve("b.csv"), "3,pad\n");
        // The wildcard matches both CSV files, and two files move at once.
        List<List<Object>> put = sorted(transfer("PUT 'file://" + local + "/*.csv' @~/orders PARALLEL=2", c));
        // Columns 0, 1, 5, 6 and 7 hold source name, target name, target compression, status and
        // encryption. The target gets .gz because compression is left at its default.
        assertEquals(List.of("a.csv", "a.csv.gz", "GZIP", "UPLOADED", "Encrypted"), List.of(put.get(0).get(0), put.get(0).get(1), put.get(0).get(5), put.get(0).get(6), put.get(0).get(7)));
        assertEquals(2, put.size());
        // The stage's endpoint serves this transfer alone; a stage that names none still reaches the default host.
        assertEquals("s3.amazonaws.com", S3Requests.defaultHost);

        Path back = Files.createTempDirectory("get");
        List<List<Object>> got = sorted(transfer("GET @~/orders 'file://" + back + "/'", c));
        assertEquals(2, got.size());
        assertEquals("Decrypted", got.get(0).get(3));
        // GET writes the files back still gzipped, so they are inflated before being compared with
        // the originals.
        assertEquals(Files.readString(local.resolve("a.csv")), new String(gunzip(Files.readAllBytes(back.resolve("a.csv.gz")))));
        assertEquals(Files.readString(local.resolve("b.csv")), new String(gunzip(Files.readAllBytes(back.resolve("b.csv.gz")))));

        SqlUtil.executeQuery("CREATE TABLE orders (id INT, item VARCHAR(20))", c).closeReader();
        // The quoted field "ink, blue" loads as one value even though it contains a comma.
        SqlResultsJobTest.rows(SqlUtil.executeQuery("COPY INTO orders FROM @~/orders", c));
        assertEquals("[[1, pen], [2, ink, blue], [3, pad]]", SqlResultsJobTest.rows(SqlUtil.executeQuery("SELECT id, item FROM orders ORDER BY id", c)).toString());
    }
}
