/*
 * Decrypts data with an AES, DES or fallback cipher chosen by the algorithm name given to begin,
 * which must run first to create the cipher and set the IV size. decryptStream reads the IV from
 * the start of an InputStream and lets the cipher process the rest. process and finish instead
 * take encoded text chunks, decode them to bytes, collect the first IV-size bytes as the IV across
 * calls, and then transform the remaining bytes. Output goes to the listener as text when one is
 * set, and otherwise collects for getResult.
 */
package SolnoFen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamDecryptor extends CryptoComponent
{
	private CryptoListener _listener;

	private DesCipher _desCry;

	private AesCipher _aesCry;
	
	private GenericCipher _defaultCry;

	/**
	 * 16 for AES, 12 for AES in GCM mode, and 8 for DES or the fallback cipher.
	 */
	private int _ivSize;

	private ByteBuilder _inputBuffer = new ByteBuilder();

	/**
	 * Collects IV bytes across process calls until _ivSize of them have arrived.
	 */
	private ByteBuilder _partialIV = new ByteBuilder();

	/**
	 * 0 while reading the IV, and 1 once the IV is set and content is being decrypted.
	 */
	private int _state;

	/**
	 * Filled only at log level 3, and printed by finish at trace level.
	 */
	private StringBuilder _decodeBuffer = new StringBuilder();
	
	private ByteBuilder _output = new ByteBuilder();
	
	public StreamDecryptor()
	{
		super((CryptoListener) null, new Object());
	}

	/**
	 * Resets the output, IV and log buffers and the state, so one instance can decrypt several
	 * messages in turn.
	 */
	public void begin(CryptoListener listener, ByteBuilder keyBytes, String algorithm)
	{
		_listener = listener;
		_output.clear();

		if (listener != null)
		{
			setLogger(listener.getLogger());
		}

		settings.setAlgorithm(algorithm);
		
		_partialIV.clear();

		_decodeBuffer.setLength(0);
		
		logDebug("Starting to decrypt data.");
		logDebug(format("Algorithm: {0}.", algorithm));
		
		_state = 0;

		// Setup the Crypto Transform
		if (isAes())
		{
			_aesCry = new AesCipher((CryptoListener) null, new Object());
			// The AES256 check runs last, so a name such as "AES256-GCM" gives 256; names with
			// neither marker get 128.
			int keybits = 128;
			if (containsIgnoreCase(settings.getAlgorithm(), "AES192"))
			{
				keybits = 192;
			}
			if (containsIgnoreCase(settings.getAlgorithm(), "AES256"))
			{
				keybits = 256;
			}
			_aesCry.setKeySize(keybits);
			_aesCry.setKey(keyBytes.getBytes());
			_ivSize = 16;

			if (isGcm())
			{
				// GCM uses a 12-byte IV and a 128-bit tag.
				_ivSize = 12;
				_aesCry.setGcm(true);
				_aesCry.setTagLength(128);
				_aesCry.setMode(6);
			}
		}
		else if (equalsIgnoreCase(settings.getAlgorithm(), "DES"))
		{
			_desCry = new DesCipher((CryptoListener) null, new Object());
			_desCry.setKey(keyBytes.getBytes());
			_ivSize = 8;
		}
		else
		{
			_defaultCry = new GenericCipher((CryptoListener)null, new Object());
			_defaultCry.setKey(keyBytes.getBytes());
			_ivSize = 8;
		}
	}
	
	@Override
	public void process(String data)
	{
		Decoder infoMessage = new Decoder(null, syncRoot);

		// The text is decoded to bytes before buffering, so _inputBuffer holds raw ciphertext.
		infoMessage.setInput(ByteSlicer.toBytes(data));
		infoMessage.setFormat(1);
		infoMessage.decode();

		_inputBuffer.append(infoMessage.getOutput());
		// False marks this as not the final block; only finish passes true.
		processBuffer(false);
	}
	
	public void decryptStream(InputStream in, OutputStream out) throws IOException {
		byte[] iv = new byte[_ivSize];
		// The IV is read until complete; the stream ending before that throws.
		int ivRead = 0;
		// Reads in a loop because a single read may return fewer bytes than asked.
		while (ivRead < iv.length) {
			int n = in.read(iv, ivRead, iv.length - ivRead);
			if (n < 0) {
				throw new DriverException("Cannot read IV");
			}
			ivRead += n;
		}

		// The cipher is chosen with the same tests as in begin, so it is the instance begin
		// created.
		if (isAes()) {
			_aesCry.setIv(iv);
			_aesCry.setInput(in);
			_aesCry.setOutput(out);
			_aesCry.run();
		} else if (equalsIgnoreCase(settings.getAlgorithm(), "DES")) {
			_desCry.setIv(iv);
			_desCry.setInput(in);
			_desCry.setOutput(out);
			_desCry.run();
		} else {
			_defaultCry.setIv(iv);
			_defaultCry.setInput(in);
			_defaultCry.setOutput(out);
			_defaultCry.run();
		}
	}
	
	/**
	 * Decrypts the remaining buffered input and logs the result.
	 */
	@Override
	public  void finish()
	{
 		// True lets the cipher treat this block as the final one.
 		processBuffer(true);

		logDebug("Decrypting finished.");
		logTrace(format("Decrypt result: {0}", _decodeBuffer.toString()));
	}

	public byte[] getResult() {
		return _output.toByteArray();
	}

	/**
	 * Fills the IV from the buffered input until it is complete, then decrypts the rest.
	 */
	private void processBuffer(boolean isBufferValue)
	{
		// The whole input buffer moves into chunk and is emptied, so each call handles everything
		// received so far.
		int length = _inputBuffer.getLength();
		ByteBuilder chunk = new ByteBuilder();
		chunk.setBytes(_inputBuffer.getBytes(), length);

		removeHead(_inputBuffer, length);

		switch (_state)
		{
		case 0: // reading IV

			int result;

			// Takes whichever is smaller, the IV bytes still needed or the chunk length. For
			// example, with a 16-byte IV, 10 bytes held and a 20-byte chunk, 6 go to the IV and 14
			// remain as content.
			result = chunk.getLength() > (_ivSize - _partialIV.getLength()) ? (_ivSize - _partialIV.getLength()) : chunk.getLength();

			if (result > 0)
			{

				_partialIV.appendPart(chunk.getBytes(), result);

				removeHead(chunk, result);
			}

			// With the IV still incomplete the method returns and waits for more input, even when
			// finish called it.
			if (_partialIV.getLength() == _ivSize)
			{
				SetIV(_partialIV.getBytes());
				_state = 1;
			}
			else
				return;

		// Case 0 falls through without a break, so content left in the same chunk after the IV is
		// decrypted at once.
		case 1: // reading content
			DecryptPayload(chunk.getBytes(), isBufferValue);
			break;
		}
	}

	/**
	 * Sets the IV on the active cipher.
	 */
	private void SetIV(byte[] iv)
	{
		if (isAes())
			_aesCry.setIv(iv);
		else if (equalsIgnoreCase(settings.getAlgorithm(), "DES"))
			_desCry.setIv(iv);
		else
			_defaultCry.setIv(iv);
	}

	/*
	 * Decrypts a chunk and passes the result to the listener or the output.
	 */
	private void DecryptPayload(byte[] input, boolean isBufferValue)
	{
		byte[] segmentBuffer = null;
		if (isAes())
			segmentBuffer = _aesCry.transform(input, isBufferValue);
		else if (equalsIgnoreCase(settings.getAlgorithm(), "DES"))
		{
			segmentBuffer = _desCry.transform(input, isBufferValue);
		}
		else
			segmentBuffer = _defaultCry.transform(input, isBufferValue);
		// Empty cipher output is skipped, so neither the listener nor the output sees zero-length
		// segments.
		if (segmentBuffer.length > 0)
		{
			RecordSegment(segmentBuffer);

			if(_listener != null)
			{
				_listener.onData(0, ByteSlicer.toText(segmentBuffer));
			}
			else
			{
				_output.append(segmentBuffer);
			}
		}
	}

	private void RecordSegment(byte[] segment)
	{
		// Segments are recorded for the trace log only when a logger exists and its level equals
		// 3.
		if (getLogger() != null && getLogger().getLogLevel() == 3)
		{
			_decodeBuffer.append(ByteSlicer.toText(segment));
		}
	}
}
