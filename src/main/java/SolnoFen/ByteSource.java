/*
 * Declares a source that returns single int values or fills a byte array.
 */
package SolnoFen;

interface ByteSource {

	int nextValue() throws DriverException;

	int readBytes(byte[] target, int length) throws DriverException;
}
