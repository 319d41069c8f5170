/*
 * Sends DNS queries over one of two transports, chosen once from the transport mode in settings,
 * and hands each complete reply to settings.processResponse. On the stream path sendRequest
 * prefixes a two-byte length, connects or reconnects when the target host or port changes, and
 * replies arrive through onData. On the HTTP path the request runs inside sendRequest and its body
 * is buffered at once. bufferResponse keeps partial replies per host and port in pendingBuffers,
 * which setActive resets, and failure, status and result callbacks go to the listener when one was
 * given.
 */
package SolnoFen;

import java.util.Hashtable;

class DnsMessageSender implements ChannelListener
{

    /**
     * Source of transport mode, timeouts, addresses and query format, and receiver of every
     * complete reply.
     */
    private DnsResolver settings = null;
    /**
     * Null unless the constructor's vListener is a DnsEventListener; each forwarding callback
     * checks this.
     */
    private DnsEventListener listener = null;
	/**
	 * After construction exactly one of these two is non-null. httpChannel holds the TcpTransport
	 * and dnsChannel the DohTransport.
	 */
	private TcpTransport httpChannel = null;
	private DohTransport dnsChannel = null;

	/**
	 * Maps "host:port" to a ByteBuilder of bytes not yet passed on; it is a raw Hashtable, so
	 * entries are cast on read.
	 */
	private Hashtable pendingBuffers = new Hashtable();

	// Local State Fields
	private boolean active = false;


    //constructor
    public DnsMessageSender(Object vListener, Object conn, DnsResolver vSettings)
	{
		settings = vSettings;

		if (vListener instanceof DnsEventListener)
		{
			listener = (DnsEventListener)vListener;
		}

		// Mode 3 sends queries over HTTP; the other modes use a stream
		// connection, secured in mode 2.
		if (settings.getTransportMode() == 3)
		{
            httpChannel = null;
			dnsChannel = new DohTransport(this,conn);
			dnsChannel.setUseTls(true);
		}
		else
		{
			dnsChannel = null;
			httpChannel = new TcpTransport(this,conn);
			if (settings.getTransportMode() == 2)
			{
			    httpChannel.setUseTls(true);
			}
		}
	}

	//active
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Throws error 104 only when turning on while already active. Every call copies the configured
	 * timeout to the transport and drops all partial replies.
	 */
	public void setActive(boolean toState) {
		if (isActive() && toState) {

			throw new DriverException(104, "Control is already Active.");
		}
		if (httpChannel != null) {
			httpChannel.setTimeout(settings.getTimeout());
		}
		if (dnsChannel != null) {
			dnsChannel.setTimeout(settings.getTimeout());
		}
		active = toState;


		pendingBuffers = new Hashtable();
	}

	//send DNS Request
	public void sendRequest(byte[] buffer, int bufferLength) 
											throws DriverException
	{
		// Null or zero-length input returns without connecting or sending.
		if ((buffer == null) || (bufferLength == 0))
		{
			return;
		}

		String host = settings.getServerHost();
		int port = settings.getServerPort();

		if (httpChannel != null)
		{
			// A 29-byte query goes out as 31 bytes: two length bytes, then the query.
			byte[] lbuffer = ByteSlicer.concat(
									ByteSlicer.toBytes(
										bufferLength, 
										2),
									buffer);
			bufferLength += 2;

			httpChannel.setPendingBytes(0);

			// A live connection to the same host and port is reused.
			if (httpChannel.isConnected())
			{
				if (
						(!httpChannel.getRemoteHost().equals(host)) 
						|| 
						(httpChannel.getRemotePort() != port)
					)
				{
                    // Server changes, so we must update the properties and
					// reconnect.
                    setSessionState(false);
					httpChannel.setRemoteHost(host);
					httpChannel.setRemotePort(port);
                    setSessionState(true);
				}
			}
			else
			{
				httpChannel.setLocalHost(settings.getLocalHost());
				httpChannel.setLocalPort(settings.getLocalPort());
				httpChannel.setRemoteHost(host);
				httpChannel.setRemotePort(port);
                setSessionState(true);
            }
			httpChannel.send(
					lbuffer, 
					0, 
					bufferLength);
		}
		else if (dnsChannel != null)
		{
			// Format 0 posts the raw bytes. Format 1 sends them base64url-encoded in a dns
			// parameter with trailing '=' removed. Format 2 asks by query name and type for a JSON
			// answer and sends no bytes from buffer.
			if(settings.getQueryFormat() == 0) 
			{
			dnsChannel.setUrl(settings.getServerUrl());

			dnsChannel.setPostData(buffer,0,bufferLength);

			dnsChannel.setContentType("application/dns-message");
			dnsChannel.setAccept("application/dns-message");
			dnsChannel.execute(
				2);
			}
			else if(settings.getQueryFormat() == 1)
			{
			dnsChannel.setUrl(ByteSlicer.trimEnd(
				settings.getServerUrl()+"?dns="+ByteSlicer.toBase64Url(buffer),
				new char[]{'='}));
			dnsChannel.setAccept("application/dns-message");
			dnsChannel.execute(
				1);							
			}
			else if(settings.getQueryFormat() == 2)
			{
			String header = settings.getServerUrl()
				+"?name="+settings.getQueryName()
				+"&ct="+"application/dns-json"
				+"&do="+"false"
				+"&cd="+"1"
				+"&type="+settings.getQueryType();

			dnsChannel.setUrl(header);
			dnsChannel.execute(
				1);							
			}
			// The reply body is read right after execute and buffered under the transport's host
			// and port, without length framing.
			bufferResponse(dnsChannel.getResponseBody(),dnsChannel.getRemoteHost(),dnsChannel.getRemotePort());
		}
	}

    /**
     * Connects or disconnects under a timeout of 60, then restores the configured timeout for
     * later sends.
     */
    private void setSessionState(boolean activeState) {
        httpChannel.setTimeout(60);
        httpChannel.setConnected(activeState);
        httpChannel.setTimeout(settings.getTimeout());
    }

	public void flush()
	{
		if (httpChannel != null)
		{
			httpChannel.flush();
		}

		if (dnsChannel != null)
		{
			dnsChannel.flush();
		}
	}

	//close dns messageSender
	public void close() 
	{
		if (httpChannel != null)
		{
			httpChannel.close();
		}

		if (dnsChannel != null)
		{
			dnsChannel.close();
		}
	}

	//cancel dns messageSender
	public void cancel() 
	{
		if (httpChannel != null)
		{
			httpChannel.cancel();
		}

		if (dnsChannel != null)
		{
			dnsChannel.cancel();
		}
	}

	private void bufferResponse(byte[] buffer, String checkHost, int checkPort)
	{
		String pendingKey = checkHost+":"+checkPort;
		ByteBuilder pendingBuffer = null;

		if (!pendingBuffers.containsKey(pendingKey))
		{
			pendingBuffer = new ByteBuilder();
			HashtableUtils.put(pendingBuffers,
								pendingKey,
								pendingBuffer);
		}
		else
		{
			pendingBuffer = 
				(ByteBuilder)HashtableUtils.get(pendingBuffers,
									   pendingKey);
		}

		pendingBuffer.append(buffer);

		if (httpChannel != null)
		{
			// Over the stream connection a two-byte length precedes
			// each message.
			int bufferLength = (pendingBuffer.getLength() < 2) ? Integer.MAX_VALUE - 2 :
							ByteSlicer.toInt(
								pendingBuffer.toByteArray(),
								0,
								2);

			// Parse Message Out From Buffer.
			while (pendingBuffer.getLength() >= bufferLength + 2)
			{
				// Each complete framed message is handled in turn. Bytes of an incomplete one stay buffered.
				settings.processResponse(
						ByteSlicer.slice(pendingBuffer.toByteArray(), 2, bufferLength),
						checkHost,
						checkPort);

				// Drops the message and its two length bytes so the next length starts at offset
				// 0.
				pendingBuffer.remove(
									0,
									bufferLength+2);

				// With fewer than two bytes the next length is unknown; Integer.MAX_VALUE - 2
				// makes the loop test fail, and adding 2 reaches exactly Integer.MAX_VALUE without
				// overflow. E.g. with five buffered bytes whose prefix reads 3, 5 >= 3 + 2, so the
				// three bytes are processed and the buffer empties.
				bufferLength = (pendingBuffer.getLength() < 2) ? Integer.MAX_VALUE - 2 :
							ByteSlicer.toInt(
								pendingBuffer.toByteArray(),
								0,
								2);

				try
				{
					// Resumes the transport after each message; a DriverException here is ignored
					// so parsing continues.
					httpChannel.setPaused(
										false, 
									    false);
				}
				catch (DriverException de) 
				{
					//just ignore it
				}
			}
		}
		else if (dnsChannel != null)
		{

			// On this path the whole accumulated body is one reply, and the buffer is cleared
			// afterwards for the next.
			settings.processResponse(
					pendingBuffer.toByteArray(),
				checkHost,
					checkPort);

			try
			{
				dnsChannel.setPaused(
									false, 
									false);
			}
			catch (DriverException de)
			{
				//just ignore it
			}

			pendingBuffer.clear();
		}
	}

	/**
	 * Errors, status, completion and warning logs are ignored; only failures, query status and
	 * result data reach the listener.
	 */
	@Override
	public void onError(int errorID, String reason) {

	}

	@Override
	public void onStatus(String type, int value, String argument) {

	}

	@Override
	public void onComplete() 
	{

	}

	@Override
	public void onWarningLog(int code, String message) {

	}

	@Override
	public void onData(byte[] data, boolean expedited)
	{
		// Keys the data by httpChannel's remote host and port, matching what sendRequest connected
		// to.
		bufferResponse(data, httpChannel.getRemoteHost(), httpChannel.getRemotePort());
	}

	@Override
	public void onFailure(int errorID, String reason ) 
	{
		if (listener != null)
		{
			listener.fireError(errorID, reason);
		}
	}

	@Override
	public void onQueryStatus(String status) 
	{
		if (listener != null)
		{
			// The stream path reports getRemoteAddress, the HTTP path getRemoteHost.
			if (httpChannel != null)
			{
				listener.fireStatus(
										httpChannel.getRemoteAddress(), 
										httpChannel.getRemotePort(),
										status);
			}

			if (dnsChannel != null)
			{
				listener.fireStatus(
										dnsChannel.getRemoteHost(), 
										dnsChannel.getRemotePort(),
										status);
			}
		}
	}

	@Override
	public void onResultData(
								byte[] data, 
								String dataXML, 
								String dataName, 
								String dataType, 
								boolean[] flags)
	{
		if (listener != null)
		{
			if (httpChannel != null)
			{
				listener.fireData(
									httpChannel.getRemoteHost(), 
									httpChannel.getRemotePort(), 
									data,
									dataXML, 
									dataName, 
									dataType, 
									flags);
			}
			if (dnsChannel != null)
			{
				listener.fireData(
									dnsChannel.getRemoteHost(), 
									dnsChannel.getRemotePort(), 
									data,
									dataXML, 
									dataName, 
									dataType, 
									flags);
			}
		}
	}
}
