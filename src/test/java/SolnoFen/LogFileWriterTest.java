package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pattern-named log files, a unique name reserved, bytes appended. */
class LogFileWriterTest
{
    @TempDir
    Path dir;

    @Test
    void reservesUniqueNamesAndAppendsLinesMirroredToTheSink() throws Exception {
        List<String> seen = new ArrayList<String>();
        FileSink sink = new FileSink() {
            public void write(String kind, byte[] data) { seen.add(kind + ":" + new String(data, StandardCharsets.UTF_8)); }
            public boolean appendVariable(StringBuffer target, String name) {
                if (!name.equals("user")) return false;
                target.append("alice");
                return true;
            }
        };
        LogFileWriter first = new LogFileWriter(sink);
        first.setBaseName(dir + File.separator + "logs-%date:yyyy%");
        first.setFileNamePattern("%user%-%nope%");
        first.writeText(".log", "dropped before open\r\n");
        first.open();
        LogFileWriter second = new LogFileWriter(sink);
        second.setBaseName(first.getBaseName());
        second.setFileNamePattern(first.getFileNamePattern());
        second.open();

        String year = DateTime.formatCurrent("yyyy");
        Path logs = dir.resolve("logs-" + year);
        assertEquals(logs.resolve("alice-%nope%").toString(), first.getActivePath());
        assertEquals(logs.resolve("alice-%nope%-2").toString(), second.getActivePath());

        first.writeText(".log", "one\r\n");
        first.writeText(".log", "two\r\n");
        first.writeDataFile(".x", new byte[] {65, 66, 67}, 1, 5);
        assertEquals("one\r\ntwo\r\n", Files.readString(logs.resolve("alice-%nope%.log")));
        assertEquals("BC", Files.readString(logs.resolve("alice-%nope%.dat.x")));
        assertEquals("", Files.readString(logs.resolve("alice-%nope%-2.log")));
        assertEquals(List.of("LOG:dropped before open", "LOG:one", "LOG:two", "DAT.X:BC"), seen);
    }

    @Test
    void unknownVariablesStayLiteralWithoutASink() throws Exception {
        LogFileWriter writer = new LogFileWriter(null);
        writer.setBaseName(dir.toString());
        writer.setFileNamePattern("app-%host%");
        writer.open();
        writer.writeBytes(".log", "x".getBytes(StandardCharsets.UTF_8));
        assertEquals("x", Files.readString(dir.resolve("app-%host%.log")));
    }
}
