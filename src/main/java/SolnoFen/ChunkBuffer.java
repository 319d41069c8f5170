/*
 * Byte sink that takes array slices by offset and length and reports its contents and total length
 * as a long.
 */
package SolnoFen;

interface ChunkBuffer {
    void write(byte[] data, int offset, int length);

    byte[] getBytes();

    long getLength();
}
