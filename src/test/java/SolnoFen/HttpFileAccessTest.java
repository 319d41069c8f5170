package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.FolderHttpServer;

/** Reading a file over HTTP from a stand-in file server. */
class HttpFileAccessTest
{
    @Test
    void readsAFileAndRefusesAMissingOne(@TempDir Path folder) throws Exception {
        Files.createDirectories(folder.resolve("notes"));
        Files.writeString(folder.resolve("notes").resolve("readme.txt"), "first line\nsecond line\n");
        FolderHttpServer server = new FolderHttpServer(folder.toString());
        try {
            HttpFileAccess files = new HttpFileAccess();
            String url = server.getUrl() + "notes/readme.txt";
            try (InputStream in = files.openRead(url, null, false)) {
                assertEquals("first line\nsecond line\n", new String(in.readAllBytes(), "UTF-8"));
            }
            assertEquals("/notes/readme.txt", files.getPath2(url));
            IOException missing = assertThrows(IOException.class, () -> files.openRead(server.getUrl() + "notes/gone.txt", null, false));
            assertTrue(missing.getMessage().startsWith("HTTP 404"), missing.getMessage());
        } finally {
            server.stop();
        }
    }
}
