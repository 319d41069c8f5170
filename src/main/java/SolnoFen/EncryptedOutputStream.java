/*
 * Encrypts written data by collecting bytes in a buffer one cipher block long and passing each
 * filled block to an engine built from the key and IV. A full buffer is processed only when
 * another byte arrives, so the last block, full or partial, always waits for finishBlock, which
 * finalizes it, trims the output and resets the stream for reuse.
 */
package SolnoFen;

public class EncryptedOutputStream extends BlockOutputStream {
	
	private EncryptedOutputStream(){}

	private BlockCipher cipher;
	private CipherEngine cipherMode;	
	private byte[] key;
	private byte[] iv;
	/**
	 * One cipher block (getBlockBits()/8 bytes); bufferPos counts its unprocessed bytes, from 0 to
	 * buffer.length.
	 */
	private byte[] buffer;
	private int bufferPos;

	public EncryptedOutputStream(BlockCipher cipher, byte[] key) throws CipherException {
		//Default IV is 16 zero bytes
		this(cipher, key, new byte[16], cipher.getBlockBits()/2, 3);
	}

	public EncryptedOutputStream(BlockCipher cipher, byte[] key, byte[] iv, int blockSize, int mode) throws CipherException {
		this.blockSize = blockSize;
		this.cipher = cipher;
		this.cipher.setDirection(1);
		this.cipher.setMode(mode);

		this.key = key;
		this.iv = iv;
		buffer = new byte[cipher.getBlockBits()/8];
		reset();
	}
	
	@Override
	public void reset() throws CipherException {
		bufferPos = 0;
		for (int i=0; i<buffer.length; i++) {
			buffer[i] = 0;
		}

		//Create a new engine when none exists or the current one is no longer ready
		if (cipherMode == null || !cipherMode.isReady()) {
			cipherMode = cipher.createEngine(key, iv);
		}		
	}

	public void writeByte(byte b) throws CipherException {
		if (bufferPos == buffer.length) {
			try {
				cipherMode.processBlock(buffer, 0, buffer.length, buffer, 0);
			} catch (Exception e) {
				throw new CipherException(e.toString());
			}
			bufferPos = 0;
		}
		buffer[bufferPos++] = b;
	}

	@Override
	protected void writeBytes(byte[] buffer, int offset, int length) throws CipherException {
		int copyLength = (this.buffer.length-bufferPos);
		// Example with a 16-byte block, bufferPos 10 and 40 bytes: 6 bytes fill and process the
		// buffer, two blocks go straight from the input (34, then 18 left), and the last 2 stay
		// buffered.
		if (length > copyLength) {
			System.arraycopy(buffer, offset, this.buffer, bufferPos, copyLength);
			try {
				cipherMode.processBlock(this.buffer, 0, this.buffer.length, this.buffer, 0);
			} catch (Exception e) {
				throw new CipherException(e.toString());
			}
			bufferPos = 0;
			length -= copyLength;
			offset += copyLength;
			while (length > this.buffer.length) {
				try {
					cipherMode.processBlock(buffer, offset, this.buffer.length, this.buffer, 0);
				} catch (Exception e) {
					throw new CipherException(e.toString());
				}
				length -= this.buffer.length;
				offset += this.buffer.length;			
			}

		}
		System.arraycopy(buffer, offset, this.buffer, bufferPos, length);
		bufferPos += length;
	}

	@Override
	protected byte[] finishBlock() throws CipherException {
		byte[] output = null;
		try {
			output = cipherMode.finalizeBlock(buffer, 0, bufferPos);
		} catch (Exception e) {
			throw new CipherException(e.toString());
		}

		// A full pending block keeps only one block length of the finalized output.
		if (bufferPos == cipher.getBlockBits()/8) {
			byte[] temp = new byte[cipher.getBlockBits()/8];
			System.arraycopy(output, 0, temp, 0, temp.length);
			output = temp;
		}
		reset();
		return output;
	}
}
