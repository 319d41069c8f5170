package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SELECT ... INTO "csv://URI=file" typed into the console writes the rows to a CSV file. */
class ExportJobTest
{
    @BeforeAll
    static void start() throws Exception { BatchJobTest.start(); }

    @AfterAll
    static void stop() { BatchJobTest.stop(); }

    @Test
    void selectIntoCsvWritesAHeaderAndQuotedRows() throws Exception {
        Path file = Files.createTempDirectory("export").resolve("pets.csv");
        String out = BatchJobTest.run(String.join("\n",
            "CREATE TABLE PETX (ID INT PRIMARY KEY, NAME VARCHAR(20), NOTE VARCHAR(40))",
            "INSERT INTO PETX VALUES (1, 'rex', 'says \"hi\", loudly')",
            "INSERT INTO PETX VALUES (2, 'tom', NULL)",
            "SELECT ID, NAME, NOTE INTO \"csv://URI=" + file + "\" FROM PETX WHERE ID > 0", ""));
        assertTrue(out.replace("\r", "").endsWith("2 rows affected.\n"), out);
        assertEquals("\uFEFF\"ID\",\"NAME\",\"NOTE\"\r\n\"1\",\"rex\",\"says \"\"hi\"\", loudly\"\r\n\"2\",\"tom\",\r\n",
            new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
