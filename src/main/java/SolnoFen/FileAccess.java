package SolnoFen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole files on a storage: the local disk (FileProviders.DEFAULT) or a
 * FileSystemAccess. The mode (2: binary) is the only one the callers use.
 */
public class FileAccess
{
    public static InputStream openInputStream(Object provider, String path, int mode) throws IOException {
        if (provider instanceof FileSystemAccess) return ((FileSystemAccess) provider).openRead(path, null, false);
        return new FileInputStream(path);
    }

    public static byte[] readAllBytes(Object provider, String path, int mode) throws IOException {
        try (InputStream in = openInputStream(provider, path, mode)) {
            return in.readAllBytes();
        }
    }

    /** Writes length bytes of data from offset into the file, appending or replacing it. */
    public static void writeFile(Object provider, byte[] data, String path, int mode, boolean append, int offset, int length) throws IOException {
        try (OutputStream out = provider instanceof FileSystemAccess ? ((FileSystemAccess) provider).openWrite2(path, null, append) : new FileOutputStream(path, append)) {
            out.write(data, offset, length);
        }
    }
}
