package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The byte order mark follows the OutputBom setting; only csv is an export format. */
class ExportRulesTest
{
    @BeforeAll
    static void start() throws Exception { BatchJobTest.start(); }

    @AfterAll
    static void stop() { BatchJobTest.stop(); }

    @Test
    void outputBomFalseLeavesTheMarkOutAndAnEmptyResultWritesTheHeader() throws Exception {
        Path file = Files.createTempDirectory("export").resolve("empty.csv");
        String out = BatchJobTest.run(String.join("\n",
            "CREATE TABLE NOBOM (ID INT, NAME VARCHAR(9))",
            "SELECT ID, NAME INTO \"csv://URI=" + file + "\" FROM NOBOM", ""), "OutputBom=false");
        assertTrue(out.replace("\r", "").endsWith("0 rows affected.\n"), out);
        assertEquals("\"ID\",\"NAME\"\r\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    @Test
    void aFormatOtherThanCsvIsAnError() throws Exception {
        String out = BatchJobTest.run(String.join("\n",
            "CREATE TABLE XLSB (ID INT)",
            "SELECT ID INTO \"xls://URI=/tmp/never.xls\" FROM XLSB", ""));
        assertTrue(out.replace("\r", "").endsWith("Error: Invalid database URL: 'xls'\n"), out);
    }
}
