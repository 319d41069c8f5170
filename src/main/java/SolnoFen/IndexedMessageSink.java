/*
 * Declares a sink that logs a message together with an int index.
 */
package SolnoFen;

public interface IndexedMessageSink {

	void logIndexedMessage(int index, String message);
}
