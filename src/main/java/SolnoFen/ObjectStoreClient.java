/*
 * Declares a client with send, post, put, push and store methods. They take text, ints, byte
 * arrays, string arrays and boolean flag arrays in various combinations. The interface fixes only
 * the parameter shapes; the behaviour of each call belongs to its implementation.
 */
package SolnoFen;

public interface ObjectStoreClient {

	void sendIntText(int value, String text);

	void sendTextIntText(String first, int value, String second);

	void postIntText(int value, String text);

	void putIntText(int value, String text);

	void sendIntTextPair(int value, String first, String second);

	void sendText(String text);

	void sendTextBytes(String text, byte[] data);

	void postText(String text);

	void putText(String text);

	void sendBytesFlags(String first, String second, byte[] data, boolean[] flags);

	void pushText(String text);

	void postBytesFlags(String first, String second, byte[] data, boolean[] flags);

	void sendBytesPair(String first, String second, byte[] data);

	void sendTextArray(String[] texts);

	void sendArrayFlag(String first, String second, String third, String[] texts, boolean flag);

	void sendBytesMeta(byte[] data, String first, String second, String third, String fourth, String fifth, boolean[] flags);

	void storeText(String text);
}
