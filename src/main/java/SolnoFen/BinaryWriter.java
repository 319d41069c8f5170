/*
 * Declares a writer for byte arrays and int values. Each call takes up to three strings along with
 * the data.
 */
package SolnoFen;

public interface BinaryWriter {

	void writeBytesRange(byte[] data, String first, String second, String third, int offset, int length);

	void writeBytesFlagged(byte[] data, String first, String second, String third, boolean flag);

	void writeIntKeyed(int value, String key, String text);
}
