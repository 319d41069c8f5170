/*
 * Fixed-capacity byte array with a fill count, optionally handed back to a BufferPool when
 * released.
 */
package SolnoFen;

public class ByteChunk
{
	private byte[] data;

	private int count;

	private BufferPool pool;

	public ByteChunk(int size, BufferPool pool)
	{
		this.data = new byte[size];
		this.count = 0;
		this.pool = pool;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getCount()
	{
		return count;
	}

	public int capacity()
	{
		return data.length;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	/**
	 * Resets the count before recycling, so a pooled chunk comes back empty; a chunk without a
	 * pool is only reset.
	 */
	public void release()
	{
		count = 0;
		if (pool != null)
		{
			pool.recycle(this);
		}
	}

	/**
	 * Appends after the current count and rejects any write that would pass capacity.
	 */
	public void write(byte[] d, int offset, int length) throws Exception
	{
		if (getCount() + length > capacity())
		{
			throw new Exception("Buffer size is not enough.");
		}

		System.arraycopy(d, offset, data, count, length);
		count += length;
	}

	/**
	 * Builds a new unpooled chunk holding the first newSize bytes, with its count set to newSize
	 * whatever the current count is.
	 */
	public ByteChunk copyOf(int newSize)
	{
		ByteChunk d = new ByteChunk(newSize, null);
		System.arraycopy(data, 0, d.getData(), 0, newSize);
		d.setCount(newSize);
		return d;
	}
}
