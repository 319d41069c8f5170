/*
 * Declares a sink for named, typed text or binary column content, indexed strings, records, flag
 * arrays, byte blocks and plain lines; implementations decide how each one is stored or rendered.
 */
package SolnoFen;

public interface DataWriter {
	void writeText(String colName, String colTypeName, String content);
	void writeBinary(String colName, String colTypeName, byte[] content);
	void writeIndexed(int index, String str);
	void writeIndexedText(int index, String text1, String text2);
	void writeRecord(String recordName, String recordSchema, String text1, String text2, String text3, String text4);
	void writeFlags(String flag, boolean[] vals);
	void writeBytes(String text1, String text2, String text3, byte[] bVal);
	void writeBlock(byte[] buf, String text1, String text2, String text3, boolean[] vals);
	public void writeLine(String text);
}
