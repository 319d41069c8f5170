/*
 * Produces the base64 text of a wrapped byte stream, adding a CR and LF pair after every 76 output
 * characters. Each refill reads a block of up to 196608 raw bytes. It encodes every complete
 * 3-byte group into the output buffer and carries the 1 or 2 remaining bytes into the next refill.
 * Padding with '=' happens only once the wrapped stream reports its end. The read methods serve
 * bytes from that buffer and refill it when it is drained, so lineLength and leftover persist
 * across refills.
 */
package SolnoFen;

import java.io.IOException;
import java.io.InputStream;

class Base64InputStream extends InputStream {
	/**
	 * Filled by the static initializer with A–Z, a–z, 0–9, '+' and '/', indexed by 6-bit values 0
	 * to 63.
	 */
	static private final char[] ALPHABET = new char[64];
	private byte[]		buffer;
	private int			bufferPos;
	private int			bufferLimit;
	private int			lineLength;
	private InputStream	input;
	private byte[]		leftover;
	public Base64InputStream(InputStream in) {
		// A block of 196608 raw bytes encodes to at most 262144 characters, plus a CR LF pair per
		// 19 groups and one padded group, which fits in this 327680-byte buffer.
		buffer		= new byte[196608 * 5 / 3];
		bufferPos	= 0;
		bufferLimit	= 0;
		lineLength	= 0;
		input		= null;
		leftover	= new byte[0];
		input		= in;
	}
	/**
	 * Pulls bytes one at a time through read(). An IOException on the first byte propagates, but
	 * one after that ends the loop and returns the count of bytes already stored.
	 */
	public int read(byte[] buf, int off, int len) throws IOException {
		int c	= read();

		if (c == -1) {
			return -1;
		} else {
			buf[off] = (byte)c;

			int i = 1;

			try {
				for (; i < len; i++) {
					c = read();

					if (c == -1) {
						break;
					}

					buf[off + i] = (byte)c;
				}
			} catch (IOException ee) {
			}

			return i;
		}
	}
	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}
	public int read() throws IOException {
		if (bufferPos >= bufferLimit) {
			// A short read may leave only carried-over bytes and no output yet; read on until the end.
			do {
				fillBuffer();
			} while (bufferLimit == 0 && leftover.length > 0);

			// No encoded bytes after the refill loop is reported as end of stream.
			if (bufferLimit == 0) {
				return -1;
			}
		}

		// Encoded characters come from the alphabet or '=', so they are ASCII and return as
		// non-negative values.
		return this.buffer[this.bufferPos++];
	}
	public void close() throws IOException {
		input.close();
	}
	// reads the next block of raw bytes and encodes every complete 3-byte group; a remainder is kept for the next call
	private void fillBuffer() throws IOException {
		byte[]		readBuf;
		int			readTotal;
		int			index;

		readBuf		= new byte[196608];
		// Carried bytes go to the front of the new block, so a group begun in the previous refill
		// is completed in order.
		System.arraycopy(leftover, 0, readBuf, 0, leftover.length);
		readTotal	= input.read(
				readBuf, leftover.length, readBuf.length - leftover.length);

		boolean atEnd = readTotal < 0;

		if (atEnd) {
			readTotal = 0;
		}

		// For example, 2 carried bytes plus 7 new bytes give readTotal 9: three full groups and
		// nothing carried. With 8 new bytes the total is 10: three groups and 1 byte carried.
		readTotal += leftover.length;
		this.bufferPos		= 0;
		this.bufferLimit	= 0;
		index		= readTotal / 3;
		leftover	= new byte[readTotal % 3];
		System.arraycopy(
				readBuf, readTotal - leftover.length, leftover, 0, leftover.length);

		for (int i = 0; i < index; i++) {
			// Splits 3 bytes into four 6-bit indices, and the masks discard bits sign-extended by
			// shifting signed bytes. For 'M','a','n' (0x4D, 0x61, 0x6E) the indices are 19, 22, 5
			// and 46, giving "TWFu".
			buffer[bufferLimit++] = (byte)ALPHABET[(readBuf[i * 3] >> 2) & 0x3f];
			buffer[bufferLimit++] = (byte)ALPHABET[((readBuf[i * 3] << 4) & 0x30) + ((readBuf[i * 3 + 1] >> 4) & 0xf)];
			buffer[bufferLimit++] = (byte)ALPHABET[((readBuf[1 + i * 3] << 2) & 0x3c) + ((readBuf[2 + i * 3] >> 6) & 0x3)];
			buffer[bufferLimit++] = (byte)ALPHABET[readBuf[i * 3 + 2] & 0x3f];
			lineLength			+= 4;

			// Equality is enough because lineLength grows in steps of 4 and 76 is a multiple of 4.
			if (lineLength == 76) {
				buffer[bufferLimit++] = ByteConstants.CR[0];
				buffer[bufferLimit++] = ByteConstants.LF[0];
				lineLength = 0;
			}
		}
		// The remainder is padded only when the wrapped stream has reached its end; otherwise
		// it is carried to the next call.
		if (atEnd && leftover.length > 0) {
			// One remaining byte yields two characters and two '=' signs; two remaining bytes
			// yield three characters and one '='.
			if (leftover.length == 1) {
				buffer[bufferLimit++] = (byte)ALPHABET[(leftover[0] >>> 2) & 0x3f];
				buffer[bufferLimit++] = (byte)ALPHABET[(leftover[0] << 4) & 0x30];
				buffer[bufferLimit++] = (byte)'=';
				buffer[bufferLimit++] = (byte)'=';
			} else if (leftover.length == 2) {
				buffer[bufferLimit++] = (byte)ALPHABET[(leftover[0] >>> 2) & 0x3f];
				buffer[bufferLimit++] = (byte)ALPHABET[((leftover[0] << 4) & 0x30) + ((leftover[1] >>> 4) & 0xf)];
				buffer[bufferLimit++] = (byte)ALPHABET[(leftover[1] << 2) & 0x3c];
				buffer[bufferLimit++] = (byte)'=';
			}

			// Clearing leftover ends the loop in read(), and the next refill produces no output.
			leftover = new byte[0];
			// The padded group counts as 4 characters toward the 76-character line.
			lineLength += 4;

			if (lineLength == 76) {
				buffer[bufferLimit++] = ByteConstants.CR[0];
				buffer[bufferLimit++] = ByteConstants.LF[0];
				lineLength = 0;
			}
		}
	}
	static {
		int i		= 0;

		ALPHABET[i++] = 'A';

		ALPHABET[i++] = 'B';

		ALPHABET[i++] = 'C';

		ALPHABET[i++] = 'D';

		ALPHABET[i++] = 'E';

		ALPHABET[i++] = 'F';

		ALPHABET[i++] = 'G';

		ALPHABET[i++] = 'H';

		ALPHABET[i++] = 'I';

		ALPHABET[i++] = 'J';

		ALPHABET[i++] = 'K';

		ALPHABET[i++] = 'L';

		ALPHABET[i++] = 'M';

		ALPHABET[i++] = 'N';

		ALPHABET[i++] = 'O';

		ALPHABET[i++] = 'P';

		ALPHABET[i++] = 'Q';

		ALPHABET[i++] = 'R';

		ALPHABET[i++] = 'S';

		ALPHABET[i++] = 'T';

		ALPHABET[i++] = 'U';

		ALPHABET[i++] = 'V';

		ALPHABET[i++] = 'W';

		ALPHABET[i++] = 'X';

		ALPHABET[i++] = 'Y';

		ALPHABET[i++] = 'Z';

		ALPHABET[i++] = 'a';

		ALPHABET[i++] = 'b';

		ALPHABET[i++] = 'c';

		ALPHABET[i++] = 'd';

		ALPHABET[i++] = 'e';

		ALPHABET[i++] = 'f';

		ALPHABET[i++] = 'g';

		ALPHABET[i++] = 'h';

		ALPHABET[i++] = 'i';

		ALPHABET[i++] = 'j';

		ALPHABET[i++] = 'k';

		ALPHABET[i++] = 'l';

		ALPHABET[i++] = 'm';

		ALPHABET[i++] = 'n';

		ALPHABET[i++] = 'o';

		ALPHABET[i++] = 'p';

		ALPHABET[i++] = 'q';

		ALPHABET[i++] = 'r';

		ALPHABET[i++] = 's';

		ALPHABET[i++] = 't';

		ALPHABET[i++] = 'u';

		ALPHABET[i++] = 'v';

		ALPHABET[i++] = 'w';

		ALPHABET[i++] = 'x';

		ALPHABET[i++] = 'y';

		ALPHABET[i++] = 'z';

		ALPHABET[i++] = '0';

		ALPHABET[i++] = '1';

		ALPHABET[i++] = '2';

		ALPHABET[i++] = '3';

		ALPHABET[i++] = '4';

		ALPHABET[i++] = '5';

		ALPHABET[i++] = '6';

		ALPHABET[i++] = '7';

		ALPHABET[i++] = '8';

		ALPHABET[i++] = '9';

		ALPHABET[i++] = '+';

		ALPHABET[i++] = '/';
	}
}
