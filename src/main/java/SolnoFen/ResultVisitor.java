package SolnoFen;

/**
 * Callbacks for column flags, row count, column descriptors, name lists and file chunks.
 */
public interface ResultVisitor
{
    void onColumnFlags(final int p0, final boolean[] p1);
    
    void onRowCount(final int p0);
    
    void onColumnDescriptor(final String p0, final int p1, final int p2, final String p3, final boolean[] p4);
    
    void onNameList(final String[] p0, final boolean[] p1);
    
    void onFileChunk(final byte[] p0, final String p1, final long p2, final int p3);
}
