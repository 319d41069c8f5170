/*
 * Contract for a byte buffer that can be cleared, read into an array at an offset, and read or
 * replaced whole.
 */
package SolnoFen;

interface ChunkBuffer2 {
    void clear();

    int readInto(byte[] buffer, int offset, boolean flag);

	byte[] getBytes();
	
	void writeBytes(byte[] data);
}
