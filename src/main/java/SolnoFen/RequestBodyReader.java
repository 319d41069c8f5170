/*
 * Reads a servlet request in full when constructed: the body bytes, then every header as text,
 * after which the request reference is dropped. A null request, or one without an input stream,
 * gives error 704; any other failure gives error 703.
 */
package SolnoFen;

import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class RequestBodyReader
{
	private String headers = "";
	private byte[] body = new byte[0];
	HttpServletRequest request = null;

	public RequestBodyReader(HttpServletRequest req) throws DriverException
	{
		// A null request is rejected before any read.
		if(req == null)
		{
			throw new DriverException(704, "Invalid servlet request." );
		}

		request = req;

		//read body
		readBody();
	}

	/**
	 * Returns the header text, one "name: value" line per header, each ending in CRLF; it does not
	 * return the body.
	 */
	public String getBodyText()
	{
		return this.headers;
	}

	public byte[] getBodyBytes()
	{
		return this.body;
	}

	private void readHeaders()
	{
		headers = "";
		// Each header name is read with getHeader, which gives only the first value of a header
		// that repeats.
		for(Enumeration en = this.request.getHeaderNames(); en.hasMoreElements();)
		{
			String name = (String)en.nextElement();
			headers += name + ": " + this.request.getHeader(name) + "\r\n";
		}
	}

	public void readBody() throws DriverException
	{
		try
		{
			InputStream stream = request.getInputStream();

			if(stream == null)
			{
				throw new DriverException(704, "Cannot get request inputStream." );
			}

			ByteBuilder bos = new ByteBuilder();
			byte[] tmp = new byte[4096];
			int count = 0;

			// Reads in 4096-byte chunks until read returns zero or -1.
			while((count = stream.read(tmp,0,tmp.length))>0)
			{
				bos.append(tmp,0,count);
			}

			body = bos.toByteArray();
			// Headers are read only after the whole body has been buffered.
			readHeaders();
		}
		catch (Exception e)
		{
			// Its own DriverException, such as code 704, passes through unchanged; all other
			// exceptions become code 703.
			if(e instanceof DriverException)
			{
				throw (DriverException)e;
			}

			throw new DriverException(703, "System error: " + DriverException.describe(e));
		}
		// Cleared only after a successful read, so the object then keeps just the copied body and
		// headers.
		request = null;
	}
}
