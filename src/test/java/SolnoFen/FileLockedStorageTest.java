package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A record store guarded by a file lock, shared and exclusive. */
class FileLockedStorageTest
{
    @TempDir
    Path dir;

    @Test
    void writesAndReadsBackRecordsUnderTheLock() throws Exception {
        FileLockedStorage store = FileLockedStorage.openStoreAt("orders", dir.toString(), null);
        assertThrows(CoreException.class, () -> store.readRecord("1"));
        ChunkRow order = new ChunkRow();
        order.setString("customer", "Ada");
        order.setList("items", new Vector<String>(java.util.List.of("pen", "ink")));
        store.acquireWrite();
        store.writeRecord("1", order);
        store.releaseWrite();
        assertTrue(Files.exists(dir.resolve("orders")));
        assertTrue(Files.exists(dir.resolve("orders.lock")));

        FileLockedStorage other = FileLockedStorage.openStoreAt("orders", dir.toString(), null);
        other.acquire();
        JsonNode read = other.readRecord("1");
        assertNull(other.readRecord("2"));
        other.release();
        assertEquals("Ada", read.getString("customer"));
        assertEquals(2, read.getElementCount("items"));
        assertEquals("ink", read.getElementAt("items", 1));
    }

    @Test
    void aWriterHoldsOffReadersOfTheSameFile() throws Exception {
        FileLockedStorage writer = FileLockedStorage.openStoreAt("shared", dir.toString(), null);
        FileLockedStorage reader = FileLockedStorage.openStoreAt("shared", dir.toString(), null);
        FileLockedStorage reader2 = FileLockedStorage.openStoreAt("shared", dir.toString(), null);
        writer.acquireWrite();
        CompletableFuture<String> read = CompletableFuture.supplyAsync(() -> {
            try {
                reader.acquire();
                reader2.acquire();   // readers share the lock
                String v = reader.readRecord("k").getString("v");
                reader2.release();
                reader.release();
                return v;
            }
            catch (CoreException e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(200);
        assertFalse(read.isDone());
        ChunkRow rec = new ChunkRow();
        rec.setString("v", "written first");
        writer.writeRecord("k", rec);
        writer.releaseWrite();
        assertEquals("written first", read.get(10, TimeUnit.SECONDS));
    }

    @Test
    void aStoreFileThatCannotBeReadLeavesTheLockFree() throws Exception {
        Files.writeString(dir.resolve("bad"), "x");
        FileLockedStorage store = FileLockedStorage.openStoreAt("bad", dir.toString(), null);
        assertThrows(CoreException.class, store::acquireWrite);
        FileLockManager lock = new FileLockManager(1, dir.resolve("bad.lock").toString());
        CompletableFuture.runAsync(() -> {
            try {
                lock.acquireShared(300);
                lock.releaseShared();
            }
            catch (CoreException e) {
                throw new RuntimeException(e);
            }
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    void anotherProcessHoldingTheLockFileHoldsOffTheLock() throws Exception {
        Path lockFile = dir.resolve("p.lock");
        Path program = dir.resolve("Holder.java");
        Files.writeString(program, "public class Holder { public static void main(String[] a) throws Exception {"
            + " try (var ch = java.nio.channels.FileChannel.open(java.nio.file.Path.of(a[0]), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE);"
            + " var l = ch.lock()) { System.out.println(\"locked\"); System.out.flush(); System.in.read(); } } }");
        Process holder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), program.toString(), lockFile.toString()).start();
        try {
            assertEquals("locked", new BufferedReader(new InputStreamReader(holder.getInputStream())).readLine());
            FileLockManager lock = new FileLockManager(1, lockFile.toString());
            CoreException e = assertThrows(CoreException.class, () -> lock.acquireShared(300));
            assertTrue(e.getMessage().startsWith("Timed out"), e.getMessage());
            holder.getOutputStream().close();
            assertTrue(holder.waitFor(20, TimeUnit.SECONDS));
            lock.acquireShared(5000);
            lock.releaseShared();
        }
        finally {
            holder.destroy();
        }
    }
}
