package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.Test;
import stubs.ObjectStoreStandIn;
import stubs.StageService;
import stubs.TlsFiles;

/** A ? batch past the binding threshold on the operations path goes through a stage (FileUploader, UploadTask) and an INSERT naming it. */
class StagedInsertTest
{
    @Test
    void aBatchPastTheThresholdIsInsertedFromTheStage() throws Exception {
        SSLContext.setDefault(TlsFiles.clientContext("stubs/tls/standin.p12", "standin"));
        ObjectStoreStandIn store = new ObjectStoreStandIn(Files.createTempDirectory("objects").toString());
        OperationsPathTest.start();
        try {
            OperationsPathTest.service.getQueries().setStages(new StageService(store, "S3", false));
            OperationsPathTest.run("CREATE TABLE YAK (ID INT PRIMARY KEY, NAME VARCHAR(20))\n", "enablearrow=true");
            String out = OperationsPathTest.run(String.join("\n",
                "INSERT INTO YAK (ID, NAME) VALUES (?, ?)", "1,ann", "2,NULL", "3,bo", "", "SELECT ID, NAME FROM YAK", ""),
                "_persist_client_binding_threshold=2");
            assertEquals(String.join("\n", "Row 1: 1 rows affected.", "Row 2: 1 rows affected.", "Row 3: 1 rows affected.",
                "ID\tNAME", "1\tann", "2\tnull", "3\tbo"), out.trim());
            // The one gzip CSV part is an object named by its index in the bind stage's folder.
            assertEquals("1", store.list("stage/named/").get(0).replaceAll(".*/", ""));
        } finally {
            OperationsPathTest.stop();
            store.stop();
        }
    }
}
