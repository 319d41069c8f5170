/*
 * Gives read-only file-system access over HTTP: openRead downloads a URL into memory and returns
 * it as a stream, and getPath2 returns the path part of a URL. Every other file operation throws
 * IOException, and the two-or-three-argument variants delegate to the throwing ones. The class is
 * also the event sink of its HTTP client, and only the transfer callback acts: it appends received
 * bytes to the buffer that openRead holds for the length of one fetch. So openRead must fully set
 * up the buffer before fetching and read it only after fetch returns.
 */
package SolnoFen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

class HttpFileAccess implements FileSystemAccess, HttpEventSink
{
	/**
	 * Replaced by a new client on each openRead call.
	 */
	private HttpTransfer httpClient;
	/**
	 * Non-null only during an openRead fetch; transfer writes into it only in that window.
	 */
	private ByteArrayOutputStream buffer;
	
	@Override
	public void createDirectory(String dirpath) throws IOException
	{
		throw new IOException("createDir() not supported for HTTP access");
	}
	
	@Override
	public void delete2(String dirpath) throws IOException
	{
		throw new IOException("delete() not supported for HTTP access");		
	}
	
	@Override
	public String getPath2(String path) throws IOException
	{
		// URI.create throws IllegalArgumentException for text that is not a valid URI; the query,
		// host and scheme are dropped from the result.
		URI uri = URI.create(path);
		return uri.getPath();
	}
	
	@Override
	public long getLastModified2(String path) throws IOException
	{
		throw new IOException("getLastModified() not supported for HTTP access");
	}
	
	
	@Override
	public void move2(String sourcePath, String destPath)
			throws IOException
	{
		throw new IOException("move() not supported for HTTP access");				
	}
	
	@Override
	public void copy2(String sourcePath, String destPath, String encoding)
			throws IOException, CoreException
	{
		throw new IOException("copy() not supported for HTTP access");						
	}
	
	@Override
	public InputStream openRead(String desturl, String readerdata, boolean append)
			throws IOException 
	{
		ByteArrayInputStream stream = null;
		try
		{	
			// The client is given this object as its event sink, which is how downloaded bytes
			// reach the buffer.
			httpClient = new HttpTransfer(this);
			httpClient.setConfig("useragent=Sample Agent");
			httpClient.setOption(1);
			
			// The buffer must exist before fetch, or transfer discards the incoming data.
			buffer = new ByteArrayOutputStream();
			httpClient.fetch(desturl);
			
			// The bytes are copied out once fetch returns, so the returned stream does not depend
			// on the buffer afterwards.
			stream = new ByteArrayInputStream(buffer.toByteArray());
			buffer.close();
			// Clearing the field makes later transfer callbacks do nothing until the next
			// openRead.
			buffer = null;
		}
		catch(WrappedErrorException e)
		{
			// Only the message is kept; the original exception is not attached as the cause.
			throw new IOException(e.getMessage());
		}
		
        
		return stream;
	}
	
	@Override
	public OutputStream openWrite2(String desturl, String destdata,
			boolean append) throws IOException {
		throw new IOException("openWrite() not supported for HTTP access");
	}
	
	@Override
	public void securityStatus(String message)
	{
	}
	
	@Override
	public void serverCertificate(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
	{
		// accept[0] is left as set by the client's own certificate validation
	}
	
	@Override
	public void connected(int statusCode, String description)
	{
	}
	
	@Override
	public void connectionStatus(String connectionEvent, int statusCode, String description)
	{
	}
	
	@Override
	public void disconnected(int statusCode, String description)
	{
	}
	
	@Override
	public void transferStarted(int direction)
	{
	}
	
	@Override
	public void error(int errorCode, String description)
	{
	}
	
	@Override
	public void header(String field, String value)
	{
	}
	
	@Override
	public void log(int logLevel, String message, String logType)
	{
	}
	
	@Override
	public void redirect(String location, boolean[] accept)
	{
	}
	
	@Override
	public void cookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
	}
	
	@Override
	public void transferEnded(int direction)
	{
	}
	
	@Override
	public void status(String httpVersion, int statusCode, String description)
	{
	}
	
	//writes buffer. for openRead only.
	@Override
	public void transfer(int bIndex, long iBufferPos, int cbBufferSize, byte[] tData)
	{
		// Bytes that arrive when no openRead is in progress are dropped.
		if(this.buffer != null)
		{
			try 
			{
				// The whole tData array is appended; iBufferPos and cbBufferSize are not
				// consulted. ByteArrayOutputStream does not fail here; the catch only satisfies
				// OutputStream.write's checked exception.
				this.buffer.write(tData);
			}
			catch (IOException ignore)
			{
			}
		}
	}

	@Override
	public void move(String attrValue, String notSchema, String resource)
			throws IOException, CoreException 
	{
		// The resource argument is ignored, and move2 always throws.
		this.move2(attrValue, notSchema);
		
	}

	@Override
	public void delete(String dir, String type) throws IOException, CoreException 
	{
		// Delegates to delete2, so it throws IOException; type is ignored.
		this.delete2(dir);
		
	}

	@Override
	public void createDir(String tableName, String sourceTable) throws IOException, CoreException 
	{
		// Delegates to createDirectory, which throws; sourceTable is ignored.
		this.createDirectory(tableName);	
	}

	@Override
	public FileEntry[] listDir(String tableName, String pattern, String fkTypes) throws IOException, CoreException 
	{
		throw new IOException("listDir() not supported for HTTP access");
	}

	@Override
	public boolean exists(String filename, String notMatch) throws IOException, CoreException 
	{
		throw new IOException("exists() not supported for HTTP access");
	}

	@Override
	public String fileOrDir(String notalias, String idtTypeName) throws IOException, CoreException 
	{
		throw new IOException("fileordir() not supported for HTTP access");
	}

	@Override
	public String getParentDirName(String pkTableNameWdSchema) throws IOException, CoreException 
	{
		throw new IOException("getParentDirName() not supported for HTTP access");
	}
     
}
