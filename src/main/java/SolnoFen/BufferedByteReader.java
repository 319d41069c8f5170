/*
 * Wraps an InputStream with a 64 KiB buffer: size counts the valid bytes from the last refill, pos
 * is the next unread one, and every read path refills from the source once pos reaches size.
 */
package SolnoFen;

import java.io.IOException;
import java.io.InputStream;

class BufferedByteReader extends InputStream
{
	private InputStream source = null;
	private byte[] buffer = new byte[65536];
	private int size = 0,pos=0;

	public BufferedByteReader(InputStream vSource)
	{
		source = vSource;
	}

	public boolean hasMore() throws IOException
	{
		if (pos >= size)
		{
			// At end of stream source.read gives -1, so size becomes -1 and hasMore returns false.
			size = source.read(buffer);
			pos = 0;
		}

		return (pos < (size));
	}

	@Override
	public int available() throws IOException
	{
		return source.available();
	}

	@Override
	public int read() throws IOException
	{
		if (pos >= size)
		{
			size = source.read(buffer);
			pos = 0;
		}

		if (size <= 0)
		{
			return size;
		}
		else
		{
			return buffer[pos++] & 0xFF;
		}
	}

	@Override
	public int read(byte[] buffer) throws IOException
	{
		return read(buffer,0,buffer.length);
	}

	@Override
	public int read(byte[] currentBuffer, int offset, int length) throws IOException
	{
		int position = 0;
		int readPending=0;

		// Loops across refills until length bytes are gathered: with 10 bytes left and 25 asked,
		// 10 are copied, a refill supplies the other 15, and -1 is returned only if the stream
		// ends before anything was copied.
		while (position < length)
		{
			if (pos >= size)
			{
				size = source.read(buffer);
				pos = 0;
			}

			if (size > 0)
			{
				readPending = Math.min(size-pos, length-position);
				System.arraycopy(buffer, pos, currentBuffer, offset, readPending);
				position += readPending;

				offset += readPending;

				pos += readPending;
			}
			else
			{
				return (position == 0) ? -1 : position;
			}
		}

		return position;
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}
}
