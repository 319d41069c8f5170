/*
 * Encrypts or decrypts a buffer in place following the CCM layout. A counter-mode cipher, started
 * from a 16-byte block holding q - 1 and the nonce, carries the payload. computeMac feeds a
 * formatted header block, the optional associated data and the payload through an
 * EncryptedOutputStream to get the tag. On encryption the tag is computed over the plaintext,
 * encrypted, and written to params.mac. On decryption the stored tag and the payload are
 * decrypted, then the tag is recomputed over the recovered plaintext and compared, and any cipher
 * failure surfaces as CryptoException.
 */
package SolnoFen;

public class CcmCipher extends AbstractCipher
{

	public CcmCipher() throws CryptoException
	{
		super();
	}

	static void crypt(AbstractCipher.Params params, byte[] input, int offset, int len, boolean encrypt) throws CryptoException
	{
		// A nonce of 7 to 13 bytes leaves q = 15 - nonce length, so 2 to 8 bytes hold the message
		// length.
		if (params.nonce == null || params.nonce.length < 7 || params.nonce .length > 13 )
		{
			throw new CryptoException("Invalid nonce.");
		}
		// params.mac must already be exactly macLength bytes; encryption writes the tag into it
		// and decryption reads the expected tag from it.
		if (params.mac == null || params.mac.length != params.macLength)
		{
			throw new CryptoException("Invalid parameter: tag.");
		}

		int q = 15 - params.nonce.length;
		// With q below 4 the length field holds 8*q bits; e.g. a 13-byte nonce gives q = 2, so len
		// must stay under 65536. For q of 4 or more any int len fits.
		if (q < 4 && len >= (1 << (8 * q)))
		{
			throw new CryptoException("The data is too large.");
		}

		// The low three bits of byte 0 hold q - 1 and the nonce follows; the bytes after the nonce
		// start at zero as the counter.
		byte[] iv = new byte[16];
		iv[0] = (byte)((q - 1) & 0x7);
		System.arraycopy(params.nonce, 0, iv, 1, params.nonce.length);

		CipherConfig config = new CipherConfig();
		config.setKey(params.key);
		config.setIv(iv);
		config.setTagSize(6);
		config.setLengthSize(1);

		EncryptedOutputStream aes = new EncryptedOutputStream(new CipherConfig(), params.key);
		aes.reset();

		int i = offset;
		int blockSize = config.getBlockSize() / 8;

		if (encrypt)
		{
			//encrypt
			BlockCipher ctr = config.getEncryptor();
			// The tag covers the plaintext, so it must be computed before the loop below
			// overwrites the payload.
			byte[] macBlock = computeMac(params, aes, input, offset, len);
			try
			{
				ctr.processBlock(macBlock, 0, macBlock.length, macBlock, 0);
			}
			catch (Exception ex)
			{
				throw new CryptoException(ex.toString());
			}

			//store the resulting mac
			System.arraycopy(macBlock, 0, params.mac, 0, params.macLength);

			//encrypt
			while (i < offset + len - blockSize)
			{
				try
				{
					ctr.processBlock(input, i, macBlock.length, input, i);
					i += blockSize;
				}
				catch (Exception ex)
				{
					throw new CryptoException(ex.toString());
				}
			}

			//encrypt remaining bytes
			byte[] block = offset + len - i > 0 ? new byte[blockSize] : new byte[0];
			if (offset + len - i > 0)
			{
				System.arraycopy(input, i, block, 0, offset + len - i);
			}

			byte[] result = null;
			try
			{
				result = ctr.doFinal(block, 0, block.length);
			}
			catch (Exception ex)
			{
				throw new CryptoException(ex.toString());
			}

			System.arraycopy(result, 0, input, i, offset + len - i);

		}
		else
		{
			//decrypt
			BlockCipher ctr = config.getDecryptor();
			byte[] checksum = new byte[blockSize];
			try
			{
				// The stored tag is padded to a block and decrypted before the payload, the same
				// order used when it was encrypted.
				System.arraycopy(params.mac, 0, checksum, 0, params.macLength);
				ctr.processBlock(checksum, 0, checksum.length, checksum, 0);
				// The return value of processBlock advances i; the bytes from i to offset + len
				// form the tail given to doFinal.
				i += ctr.processBlock(input, offset, len, input, offset);
				int l = len - i + offset;
				byte[] block = new byte[blockSize];
				System.arraycopy(input, i, block, 0, l);
				System.arraycopy(ctr.doFinal(block, 0, block.length), 0, input, i, l);
			}
			catch(Exception ex)
			{
				throw new CryptoException(ex.toString());
			}

			//validate the mac
			byte[] hashed = computeMac(params, aes, input, offset, len);
			boolean valid = true;
			// Every tag byte is compared; there is no early exit at the first mismatch.
			for (int j = 0; j < params.macLength; j++)
			{
				if (hashed[j] != checksum[j])
				{
					valid = false;
				}
			}

			if (!valid)
			{
				throw new CryptoException("Failed to decrypt. Invalid Mac.");
			}
		}
	}

	static byte[] computeMac(AbstractCipher.Params params, EncryptedOutputStream aes, byte[] data, int offset, int length) throws CryptoException
	{
		byte[] output = new byte[16];
		boolean hasAad =  (params.aad != null && params.aad.length > 0);
		if (hasAad)
		{
			// Flags byte: bit 6 marks associated data, bits 3-5 hold (macLength - 2) / 2, bits 0-2
			// hold q - 1. E.g. an 8-byte tag, a 12-byte nonce and associated data give 0x40 | 0x18
			// | 0x02 = 0x5A.
			output[0] |= 0x40;
		}
		output[0] |= (byte)((((params.macLength - 2) / 2) & 0x7) << 3);
		output[0] |= (byte)(((15 - params.nonce.length) - 1) & 0x7);

		//nonce, then the message length in the last bytes
		System.arraycopy(params.nonce, 0, output, 1, params.nonce.length);
		// The length is written big-endian from the last byte backwards, e.g. 300 ends the block
		// with 0x01 0x2C; a zero length leaves those bytes zero.
		int i = length;
		int j = 1;
		while (i > 0)
		{
			output[output.length - j] = (byte)(i & 0xFF);
			i >>>= 8;
			j++;
		}

		aes.writeBlock(output, 0, output.length, null, 0);

		if (hasAad)
		{
			int a = 0;
			// Associated data under 0xFF00 bytes gets a 2-byte length; longer data gets the 0xFF
			// 0xFE marker and a 4-byte length.
			if (params.aad.length < 0xFF00)
			{
				a = 2;
				aes.writeByte ((byte)(params.aad.length >> 8));
				aes.writeByte ((byte) params.aad.length);
			}
			else
			{
				a = 6;
				aes.writeByte ((byte)0xFF);
				aes.writeByte ((byte)0xFE);
				aes.writeByte ((byte)(params.aad.length >> 24));
				aes.writeByte ((byte)(params.aad.length >> 16));
				aes.writeByte ((byte)(params.aad.length >> 8));
				aes.writeByte ((byte)params.aad.length);
			}

			aes.writeBlock(params.aad, 0, params.aad.length, null, 0);

			// a counts the prefix plus the data, e.g. 10 bytes with a 2-byte prefix gives 12, so
			// four zero bytes complete the 16-byte block.
			a = (a + params.aad.length) % 16;

			if (a != 0)
			{
				//complete to a block size
				for (int k = a; k != 16; k++)
				{
					aes.writeByte((byte)0);
				}
			}
		}

		aes.update(data, offset, length);
		return aes.result();
	}
}
