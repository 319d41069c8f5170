/*
 * Reads raw bytes from an underlying stream into a buffer, feeds them to a StreamDecoder and hands
 * out whatever it decodes. Each read asks the decoder for output first and refills from the input
 * only when nothing comes out and decoding is not finished; end of input is then passed on to the
 * decoder. position counts raw bytes taken from the input, including header and footer bytes, not
 * decoded bytes. An optional CRC sink receives the decoded bytes and is checked on close.
 */
package SolnoFen;

import java.io.IOException;
import java.io.InputStream;

// Input stream that decodes the data read from an underlying stream.
public class DecodingInputStream extends InputStream implements PositionAware {

	protected InputStream input;

    /**
     * Holds pending input and produces decoded output; fillBuffer feeds it and readFooter drains
     * what it has left.
     */
    protected StreamDecoder window;
    protected byte[] buf;
    /**
     * Byte count of the most recent fill, or -1 once the input reported end of stream.
     */
    protected int lastRead;
    protected long position = 0;
    protected ByteSink crc = null;
    /**
     * A value of 0 disables the CRC check in close.
     */
    int expectedCrc = 0;
    /**
     * Reused by read() so single-byte reads go through the bulk read path.
     */
    private byte[] singleByte = new byte[1];
    /**
     * False by default, so close leaves the underlying stream open unless setCloseInput(true) is
     * called.
     */
    protected boolean closeInput = false;

	public void setCloseInput(boolean closeInput) {
		this.closeInput = closeInput;
	}

    public DecodingInputStream(InputStream input) {
    	this.input = input;
        this.window = new StreamDecoder();
        lastRead = 0;
        buf = new byte[4096];
        closed = false;
    }

    public DecodingInputStream(InputStream input, StreamDecoder window, int bufferSize) {
        this.input = input;
        this.window = window;
        this.lastRead = 0;
        buf = new byte[bufferSize];
        
        this.expectedCrc = 0;
        
        closed = false;
    }

    /**
     * When calulateCrc is false no sink is made and expectedCrc stays 0, so the passed value is
     * ignored and close skips the check.
     */
    public DecodingInputStream(InputStream input, StreamDecoder window, int bufferSize, int expectedCrc, boolean calulateCrc){
    	this.input = input;
    	this.window = window;
    	this.lastRead = 0;
    	this.buf = new byte[bufferSize];
    	
    	if(calulateCrc){
    		crc = new CrcSink();
    		this.expectedCrc = expectedCrc;
    	}
    	
    	closed = false;
    }
    
    protected boolean closed;
    public boolean isClosed() {
    	return closed;
    }
    
    public int available() throws IOException {
        if (closed)
            throw new IOException("Input stream was already closed.");
        // Reports 1 while the decoder is unfinished, even if a read might still block, and 0 once
        // it is finished.
        if ( this.window.isFinished() ){
            return 0;
        }
        return 1; // optimized, since if there is data we certainly have at least one byte
    }

    public void close() throws IOException {
        if (closed)
            return;        
        // Throws before closed is set and before the input is closed, so a later close runs the
        // check again.
        if( expectedCrc != 0 && crc != null)
            if (expectedCrc != crc.position())
                throw new DriverException(127, "The CRC checksum is incorrect.");
        // finish anything that needs finishing
        if ( !this.window.isFinished() )
            ;
        else
            finish();
        if (closeInput) 
        	input.close();
        closed = true;
    }

    private boolean eofAllowed = false;
    public void setEofAllowed(boolean allowed) { eofAllowed = allowed; }
    
	/**
	 * Reads one chunk. With eofAllowed, a result of 0 or -1 returns 0 without signalling end of
	 * input, so decoding can go on if more data arrives later; otherwise -1 tells the decoder the
	 * input has ended, and any other count is fed to it.
	 */
	protected int fillBuffer() throws IOException {
        lastRead = input.read(buf, 0, buf.length);
        position += Math.max(lastRead, 0);
        if( (eofAllowed && lastRead <= 0) ) 
        	return 0; 
        else if(lastRead < 0) {            
        	window.endOfInput();
        }
        else if(lastRead > -1) {
            window.feed(buf, 0, lastRead);
        }
        return lastRead;
	}

    public int read() throws IOException {
        int r = read(singleByte, 0, 1);
        // Masking returns 0 to 255, so a data byte of 0xFF is not mistaken for the -1
        // end-of-stream value.
        if (r > 0)
            return singleByte[0] & 0xFF;
        else
            return -1;
    }

    public int read(byte[] dest, int off, int len) throws IOException {
        if (closed)
            throw new IOException("Input stream was already closed.");

        if (off < 0 || off + len > dest.length)
            throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
        if (len == 0)
            return 0;
        
        while(true) {
            // Decoding comes first so output already pending in the decoder is returned before
            // more input is read.
            int bytesRead = window.decode( dest, off, len );
            if( crc != null )
            	crc.write(dest, off, bytesRead);
            if (bytesRead > 0)
            	return bytesRead;
            
            // A finished decoder that produced nothing means end of stream.
            if( window.isFinished() )
                return -1;
            
            // A decoder that is neither finished nor producing output must be waiting for input;
            // anything else is reported as internal error 199.
            if (!( window.needsInput() ))
                throw new DriverException( 199, "Internal error.");
            
            try {
                // With returnZeroOnEmpty, a fill that yields 0 bytes makes read return 0 at once;
                // otherwise the loop decodes again.
                if (fillBuffer() == 0 && returnZeroOnEmpty) 
                	return 0;
            }
            catch (DriverException ex) {
                if (bytesRead > 0)
                	return bytesRead;
                else
                	throw ex;
            }                
        }
    }

    /**
     * Reads into a scratch array in chunks of at most 1000 bytes and stops at end of stream or a 0
     * read; for n = 2500 with data available, the reads are 1000, 1000 and 500, and 2500 is
     * returned.
     */
    public long skip(long n) throws IOException {
        byte[] scratch = new byte[1000];
        long m = n;
        // if not enough, read repeatedly
        int bytesRead;

        while (m > 0 && (bytesRead = read(scratch, 0, (int)(m > 1000 ? 1000 : m))) > 0)
            m -= bytesRead;
        return n - m;
    }

    public long getPosition() {
    	return position;
    }

    // This flag determines whether we should loop i.e. wait whether the underlying source will give us more data
    // or return immediately with 0.
    private boolean returnZeroOnEmpty = false;    
    public void setReturnZeroOnEmpty(boolean b) { returnZeroOnEmpty = b; }
    
    /**
     * Hook for subclasses, called from close only once the decoder reports it is finished; it does
     * nothing here.
     */
    protected void finish() throws IOException {
    }

    /**
     * Takes one byte directly from the input, bypassing the decoder, and fails with code 102 if
     * the stream has ended.
     */
    protected void readHeader() throws IOException {
        int c = input.read();
        if (c == -1)
            throw new DriverException(102, "The header is invalid.");
        position++;
    }

    /**
     * Uses the bytes the decoder still holds past the decoded data first, then reads the rest
     * directly from the input. position grows by one per direct read, even the read that hits end
     * of stream. A shortfall or an I/O error becomes code 127.
     */
    protected byte[] readFooter(int aFooterSize) throws DriverException {
        // read footer
        byte[] aFooter = new byte[aFooterSize];
        byte[] bytes = window.takeRemaining(aFooterSize);
        System.arraycopy(bytes, 0, aFooter, 0, bytes.length);
        if (bytes.length < aFooterSize) {
            try {
                for (int i = bytes.length; i < aFooterSize; i++) {
                    int c = input.read();
                    position++;
                    if (c == -1)
                        throw new DriverException(127, "The footer is truncated or absent.");
                    aFooter[i] = (byte)c;
                }
            }
            catch (IOException e) {
                throw new DriverException(127, "The footer is truncated or absent.");                
            }
        }
        return aFooter;
    }
    
    protected int bytesToInt(byte[] data, int offset, int count) throws IOException {
    	// Little-endian
    	int r = 0;
    	for(int i= count - 1; i>=0; --i)
		{
			// The byte at offset is least significant: {0x01, 0x02, 0x00, 0x00} builds 0, 0, 0x02,
			// then (0x02 << 8) + 0x01 = 513.
			r = (r << 8) + (data[offset+i] & 0xFF);
		}
    	return r;
    }

    /**
     * Reads four bytes directly from the input, counting each in position, and throws if the
     * stream ends first.
     */
    protected int readHeaderInt() throws IOException {
    	int offset = 0;
    	byte[] aBytes = new byte[4];
    	for(int i=offset;i<(4+offset);i++){
    		int b = input.read();
    		position++;
    		if(b==-1)//Reached the end of stream
    			throw new IOException("Could not read from underlying input stream.");
    		else{
    			aBytes[i-offset] = (byte)b;
    		}
    	}
    	return bytesToInt(aBytes, 0 , 4);
    }
}
