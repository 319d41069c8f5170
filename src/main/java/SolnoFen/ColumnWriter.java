/*
 * Declares a sink for column text, raw bytes and column layout descriptions.
 */
package SolnoFen;

public interface ColumnWriter {
	void writeText(int colIndex, String value);
	void writeBytes(byte buf[]);
	void writeColumn(int seqNr, String columnLabel, int windowWidth, String windowHeight, String headerStyle, String tooltip, int val1);
}
