/*
 * Declares the file operations one kind of storage offers by path: creating, listing, moving,
 * copying and deleting files and directories, reading times and parents, and opening streams.
 * FileAccess calls only openRead and openWrite2, passing null reader and writer data; the append
 * flag of openWrite2 chooses between appending and replacing.
 */
package SolnoFen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on one kind of storage (a local disk, an HTTP server, ...), by path or URL.
 */
public interface FileSystemAccess
{
    void createDirectory(String dirpath) throws IOException;
    void delete2(String dirpath) throws IOException;
    String getPath2(String path) throws IOException;
    long getLastModified2(String path) throws IOException;
    void move2(String sourcePath, String destPath) throws IOException;
    void copy2(String sourcePath, String destPath, String encoding) throws IOException, CoreException;
    InputStream openRead(String path, String readerData, boolean append) throws IOException;
    OutputStream openWrite2(String path, String writerData, boolean append) throws IOException;
    void move(String sourcePath, String destPath, String resource) throws IOException, CoreException;
    void delete(String path, String type) throws IOException, CoreException;
    void createDir(String path, String source) throws IOException, CoreException;
    FileEntry[] listDir(String path, String pattern, String types) throws IOException, CoreException;
    boolean exists(String path, String notMatch) throws IOException, CoreException;
    String fileOrDir(String path, String typeName) throws IOException, CoreException;
    String getParentDirName(String path) throws IOException, CoreException;
}
