/*
 * Declares a sink for text messages. Its methods write a message with a key, a tag, a number or up
 * to four parts; write a full record with a code, a position and flags; write raw lines; log
 * indexed messages; and flush what was written.
 */
package SolnoFen;

public interface MessageSink {

	void writeRecord(int code, String text, int position, String first, String second, String third,
			String fourth, int flags);

	void writeQuadTagMessage(String first, String second, String third, String fourth);

	void writeTaggedMessage(String tag, String key, String message);

	void writeMessage(String key, String message);

	void writeKeyedMessage(String tag, String key, String message);

	void writeQuadMessage(String first, String second, String third, String fourth);

	void writeLine(String line);

	void flushMessages();

	void writeNumberedMessage(String key, String message, int number, String detail);

	void writeNumberedTagMessage(String key, String message, int number, String detail);

	void writeAlertMessage(String tag, String key, String message);

	void logIndexedMessage(int index, String message);
}
