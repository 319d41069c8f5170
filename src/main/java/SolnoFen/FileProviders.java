package SolnoFen;

/** Where FileAccess reads and writes: DEFAULT is the local disk; a FileSystemAccess is its own storage. */
public class FileProviders
{
    public static final FileProviders DEFAULT = new FileProviders();
}
