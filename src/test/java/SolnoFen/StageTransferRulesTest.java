package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Each storage style, encrypted or not; compression and split parts; overwrite; errors. */
class StageTransferRulesTest
{
    @BeforeAll
    static void start() throws Exception { StageTransferJobTest.start(); }

    @AfterAll
    static void stop() { StageTransferJobTest.stop(); }

    static ResultSource transfer(String sql, Connection2 c) throws Exception { return StageTransferJobTest.transfer(sql, c); }

    /** A file of that name and content in a new folder. */
    static Path file(String name, byte[] content) throws Exception {
        // Each file gets its own folder, so a wildcard or a GET never sees another test's files.
        Path dir = Files.createTempDirectory("local");
        Files.write(dir.resolve(name), content);
        return dir.resolve(name);
    }

    @ParameterizedTest
    @CsvSource({"S3,true", "S3,false", "AZURE,true", "AZURE,false", "GCS,true", "GCS,false"})
    void eachStyleGivesBackWhatWasPutAndStoresItEncryptedOrNot(String style, boolean encrypt) throws Exception {
        Connection2 c = StageTransferJobTest.connect(style, encrypt);
        byte[] random = new byte[5000];
        // Seed 7 makes the bytes the same on every run.
        new java.util.Random(7).nextBytes(random);
        // A gzip file: GET gives it back as stored, not inflated.
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream z = new java.util.zip.GZIPOutputStream(packed)) { z.write(random); }
        byte[] content = packed.toByteArray();
        Path local = file("blob.bin", content);
        // One stage folder per case, for example @~/s3true, keeps the six runs apart.
        String folder = "@~/" + style.toLowerCase() + encrypt;
        // AUTO_COMPRESS=FALSE keeps the name blob.bin and the bytes as given.
        List<List<Object>> put = SqlResultsJobTest.rows(transfer("PUT 'file://" + local + "' " + folder + " AUTO_COMPRESS=FALSE", c));
        assertEquals(encrypt, "Encrypted".equals(put.get(0).get(7)));
        // The user stage @~ is held under stage/user/ in the object store.
        byte[] stored = StageTransferJobTest.store.read("stage/user/" + style.toLowerCase() + encrypt + "/blob.bin");
        // The stored bytes equal the content only when the stage does not encrypt.
        assertEquals(!encrypt, java.util.Arrays.equals(content, stored));

        Path back = Files.createTempDirectory("back");
        List<List<Object>> got = SqlResultsJobTest.rows(transfer("GET " + folder + " 'file://" + back + "'", c));
        assertEquals(List.of("blob.bin", encrypt ? "Decrypted" : "NONE"), List.of(got.get(0).get(0), got.get(0).get(3)));
        // The file comes back byte for byte as it was stored, still gzipped.
        assertArrayEquals(content, Files.readAllBytes(back.resolve("blob.bin")));
    }

    @Test
    void anAzureBlobStoredUnencryptedComesBackAsStoredFromAnEncryptedStage() throws Exception {
        Path local = file("plain.csv", "1,a\n".getBytes());
        // The blob is stored by an unencrypted AZURE stage. The second connect below switches the
        // same stage to encrypted for the GET.
        transfer("PUT 'file://" + local + "' @~/azplain AUTO_COMPRESS=FALSE", StageTransferJobTest.connect("AZURE", false));
        Path back = Files.createTempDirectory("back");
        List<List<Object>> got = SqlResultsJobTest.rows(transfer("GET @~/azplain 'file://" + back + "'", StageTransferJobTest.connect("AZURE", true)));
        assertEquals("NONE", got.get(0).get(3));
        assertArrayEquals("1,a\n".getBytes(), Files.readAllBytes(back.resolve("plain.csv")));
    }

    @Test
    void compressionFollowsTheOptionsAndTheFileAndSplitPartsJoinUp() throws Exception {
        Connection2 c = StageTransferJobTest.connect("AZURE", false);
        Path csv = file("c.csv", "1,a\n".getBytes());
        Path gz = file("d.csv.gz", "not really gzip".getBytes());
        // Each case holds the statement, the expected target name, the source compression and the
        // target compression.
        String[][] cases = {
            {"PUT 'file://" + csv + "' @~/z", "c.csv.gz", "NONE", "GZIP"},
            {"PUT 'file://" + csv + "' @~/z AUTO_COMPRESS=FALSE", "c.csv", "NONE", "NONE"},
            {"PUT 'file://" + gz + "' @~/z", "d.csv.gz", "GZIP", "GZIP"},
            {"PUT 'file://" + csv + "' @~/z SOURCE_COMPRESSION=DEFLATE", "c.csv", "DEFLATE", "DEFLATE"}};
        // The .gz file holds plain text, yet it is reported as GZIP and keeps its name, so the
        // name alone decides here. DEFLATE keeps the name c.csv.
        for (String[] k : cases) {
            List<Object> row = SqlResultsJobTest.rows(transfer(k[0], c)).get(0);
            // Values are compared as strings, so a null compression compares as "null" rather than
            // failing on null.
            assertEquals(List.of(k[1], String.valueOf(k[2]), String.valueOf(k[3])), List.of(row.get(1), String.valueOf(row.get(4)), String.valueOf(row.get(5))), k[0]);
        }
        // c.csv.gz was stored by the first case, which compressed the file with gzip.
        assertArrayEquals("1,a\n".getBytes(), StageTransferJobTest.gunzip(StageTransferJobTest.store.read("stage/user/z/c.csv.gz")));
        // Through a presigned URL too, a file that is already compressed keeps its name.
        transfer("PUT 'file://" + gz + "' @~/zg", StageTransferJobTest.connect("GCS", false));
        // The GCS style also stores the already compressed file under its own name, with its bytes
        // unchanged.
        assertArrayEquals("not really gzip".getBytes(), StageTransferJobTest.store.read("stage/user/zg/d.csv.gz"));

        byte[] big = new byte[300_000];
        new java.util.Random(1).nextBytes(big);
        Path whole = file("big.bin", big);
        // Random bytes hardly compress, so the gzip output is slightly over 300000 bytes. In parts
        // of at most 100000 bytes that makes three full parts and a small fourth.
        c.setProperty("AWSPARTSLIMITATION", "100000");
        ArrayList<String> parts = SnowflakeRestClient.compressFile(whole.toString(), true, c);
        assertEquals(4, parts.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // The parts are joined in list order and form one gzip stream that inflates to the
        // original.
        for (String part : parts) joined.write(Files.readAllBytes(Path.of(part)));
        assertArrayEquals(big, StageTransferJobTest.gunzip(joined.toByteArray()));
    }

    @ParameterizedTest
    @CsvSource({"S3", "AZURE"})
    void aFileOnTheStageIsSkippedUnlessOverwrite(String style) throws Exception {
        Connection2 c = StageTransferJobTest.connect(style, false);
        Path csv = file("e.csv", "first".getBytes());
        String put = "PUT 'file://" + csv + "' @~/o" + style + " AUTO_COMPRESS=FALSE";
        assertEquals("UPLOADED", SqlResultsJobTest.rows(transfer(put, c)).get(0).get(6));
        // New content on disk shows which upload the stored object came from.
        Files.writeString(csv, "second");
        // A second PUT without OVERWRITE finds the object already on the stage and skips it.
        assertEquals("SKIPPED", SqlResultsJobTest.rows(transfer(put, c)).get(0).get(6));
        assertEquals("UPLOADED", SqlResultsJobTest.rows(transfer(put + " OVERWRITE=TRUE", c)).get(0).get(6));
        assertArrayEquals("second".getBytes(), StageTransferJobTest.store.read("stage/user/o" + style + "/e.csv"));
    }

    @ParameterizedTest
    @CsvSource({"S3", "GCS"})
    void aMissingLocalFileIsAnError(String style) throws Exception {
        Connection2 c = StageTransferJobTest.connect(style, false);
        // The folder does not exist, so the wildcard matches nothing and the PUT fails before any
        // upload.
        CoreException e = assertThrows(CoreException.class, () -> transfer("PUT 'file:///no/such/dir/x*.csv' @~/m", c));
        assertEquals("No files to upload.", e.getMessage());
    }

    @Test
    void anExternalStageKeepsTheCaseOfItsPath() throws Exception {
        StageInfo info = new StageInfo("ext");
        info.properties = new ColumnDefaults();
        // The URL has mixed case after the bucket, Sales/In.
        info.properties.url = "s3://orders/Sales/In";
        JsonNode keys = new ChunkRow();
        keys.setString("externalstageawsaccesskey", "id");
        keys.setString("externalstageawssecretkey", "secret");
        // The access key pair comes from the connection's properties. r1 is appended to the stage
        // path.
        StageCommand.applyExternalLocation("r1", info, new Connection2(keys));
        // The bucket becomes the location, and the rest of the URL plus r1 becomes the path,
        // keeping its case.
        assertEquals(List.of("orders", "Sales/In/r1"), List.of(info.location, info.path));
    }

    /** Through the connection as the start joins it: PUT and GET need the licensed capability; other stage commands run as typed. */
    @Test
    void theConnectionRunsStageCommandsDirectlyButPutAndGetNeedTheCapability() throws Exception {
        Connection2 c = StageTransferJobTest.connect("S3", false);
        // The ArrowConnection wraps the logged-in session together with an EngineConnection over
        // the same connection.
        ArrowConnection arrow = new ArrowConnection(c, new EngineConnection(c));
        for (String sql : new String[] {"PUT 'file:///tmp/x.csv' @~/in", "GET @~/in 'file:///tmp/'"}) {
            StatementHandle handle = arrow.createStatement(new QueryRequest(Statement.fromSql(sql), 0));
            // PUT and GET both fail with this same message when run through the ArrowConnection.
            assertEquals("Tht GET command is not available", assertThrows(CoreException.class, () -> arrow.execute(handle, null, 0)).getMessage());
        }
        // The file is put through StageCommand directly, so the LIST below has something to show.
        transfer("PUT 'file://" + file("l.csv", "1\n".getBytes()) + "' @~/listed", c);
        ResultSource list = arrow.execute(arrow.createStatement(new QueryRequest(Statement.fromSql("LIST @~/listed"), 0)), null, 0);
        // LIST shows the path below the stage root, with the .gz added by default compression.
        assertEquals("user/listed/l.csv.gz", SqlResultsJobTest.rows(list).get(0).get(0));
    }
}
