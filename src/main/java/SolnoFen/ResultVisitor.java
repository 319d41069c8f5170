/*
 * Callbacks receiving result details: column flags, row count, column descriptors, name lists, and
 * file data chunks with id, offset and length.
 */
package SolnoFen;

public interface ResultVisitor
{
    void onColumnFlags(final int columnIndex, final boolean[] flags);
    
    void onRowCount(final int rowCount);
    
    void onColumnDescriptor(final String columnName, final int columnType, final int columnSize, final String typeName, final boolean[] flags);
    
    void onNameList(final String[] columnNames, final boolean[] flags);
    
    void onFileChunk(final byte[] data, final String chunkId, final long offset, final int length);
}
