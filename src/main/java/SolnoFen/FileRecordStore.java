/*
 * Keeps the RecordStore's records map in a binary file between uses. open reloads the whole map
 * from the file, write marks the store as changed, and close rewrites the whole file only if
 * something was written since open. Each record keeps every name with its list of text elements.
 */
package SolnoFen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;

/**
 * A record store kept in one file: open reads every record from it, and close writes them back
 * when any was written. Each record is its id, then each name with its elements.
 */
class FileRecordStore extends RecordStore
{
    /**
     * Set by write and cleared by open and close; it decides whether close touches the file.
     */
    private final String path;
    private boolean written;

    FileRecordStore(String path, StorageConnection connection) {
        this.path = path;
    }

    @Override
    public void open() throws CoreException {
        // Cleared first, so a missing file opens as an empty store.
        this.records.clear();
        if (new File(this.path).exists()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(this.path)))) {
                // Layout: a record count, then for each record its id and a name count, and for
                // each name the name, an element count and the elements; counts are four-byte
                // ints.
                for (int r = in.readInt(); r > 0; r--) {
                    String id = readText(in);
                    ChunkRow record = new ChunkRow();
                    for (int k = in.readInt(); k > 0; k--) {
                        String name = readText(in);
                        Vector<String> elements = new Vector<String>();
                        for (int i = in.readInt(); i > 0; i--) {
                            elements.add(readText(in));
                        }
                        record.setList(name, elements);
                    }
                    this.records.put(id, record);
                }
            }
            catch (IOException e) {
                throw new CoreException("SharedStorage", "Cannot read the storage file " + this.path + ": " + e.getMessage(), e);
            }
        }
        // Reading is not a change, so open followed by close leaves the file as it was.
        this.written = false;
        super.open();
    }

    @Override
    public void write(String id, JsonNode record) throws CoreException {
        super.write(id, record);
        this.written = true;
    }

    @Override
    public void close() throws CoreException {
        super.close();
        if (!this.written) {
            return;
        }
        this.written = false;
        // The file is replaced, not appended to.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this.path)))) {
            out.writeInt(this.records.size());
            for (Map.Entry<String, JsonNode> e : this.records.entrySet()) {
                writeText(out, e.getKey());
                JsonNode record = e.getValue();
                String[] names = record.getKeys();
                out.writeInt(names.length);
                for (String name : names) {
                    writeText(out, name);
                    int count = record.getElementCount(name);
                    out.writeInt(count);
                    for (int i = 0; i < count; i++) {
                        writeText(out, record.getElementAt(name, i));
                    }
                }
            }
        }
        catch (IOException e) {
            throw new CoreException("SharedStorage", "Cannot write the storage file " + this.path + ": " + e.getMessage(), e);
        }
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        if (text == null) {
            // Null is written as length -1, which readText turns back into null.
            out.writeInt(-1);
            return;
        }
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters: é takes two.
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readText(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        byte[] b = new byte[n];
        // readFully fails at end of file instead of returning fewer bytes.
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
