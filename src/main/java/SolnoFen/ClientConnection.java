/*
 * Connection on a socket that forwards each protocol callback to its ServerHandler, tagging each
 * one with connectionId. It also reads and writes a label on the current session's context and
 * keeps an array of session data. After prepare with the flag set, onData drops one expected
 * acknowledgement packet.
 */
package SolnoFen;

import java.io.InputStream;
import java.net.Socket;

public class ClientConnection extends BaseConnection implements SchemaBase, Cloneable
{
	private ServerHandler server = null;
	private int pendingFlags = 0;
	protected boolean flag = false;
	protected String connectionId = null;
	/**
	 * Starts as EMPTY_BYTES; setBytes replaces the reference and makes no copy.
	 */
	private byte[] bytes = EMPTY_BYTES;

	/**
	 * creates new connection
	 *
	 * @param server
	 * @param socket connection to use
	 * @param param
	 */
	ClientConnection(ServerHandler server, Socket socket, Object param, String connectionId)
	{
		super(null, socket, param);
		this.server = server;
		this.connectionId = connectionId;
	}

	public void setSessionLabel(String label)
	{
		// Has no effect when the current session has no context.
		if (currentSession.getContext() != null)
		{
			currentSession.getContext().setLabel(label);
		}
	}

	public String getSessionLabel()
	{
		if (currentSession.getContext() != null)
		{
			return currentSession.getContext().getLabel();
		}
		else
		{
			// '*' is returned when there is no session context to ask.
			return "*";
		}
	}

	@Override
	public void setFlag(boolean b)
	{
		flag = b;
	}

	@Override
	public boolean isFlag()
	{
		return flag;
	}

	public void readFrom(InputStream in)
	{
		readStream(in);
	}

	/**
	 * obtains connection id
	 */
	public String getConnectionId()
	{
		return connectionId;
	}

	/**
	 * obtains session data
	 *
	 * @return session data
	 */
	public byte[] getBytes()
	{
		return bytes;
	}

	/**
	 * sets session data
	 *
	 * @param data to set
	 */
	public void setBytes(byte[] data)
	{
		bytes = data;
	}

	/**
	 * describes this connection
	 */
	public String describe()
	{
		return getName();
	}

	@Override
	public void prepare()
	{
		//expect one acknowledgement packet to skip when the flag is set
		pendingFlags = (hasFlag() ? 16 : 0);
	}

	@Override
	public void onNotice(int type, String message)
	{
		server.notice(connectionId, type, message);
	}

	@Override
	public void onClose()
	{
		server.unregister(connectionId);
	}

	@Override
	public void onData(byte[] message, boolean flag)
	{
		// Only the first message after prepare is checked: one that starts 0x14 0x00 0x00 0x0C is
		// dropped, anything else is forwarded, and either way the check is turned off. The message
		// needs at least four bytes here.
		if (pendingFlags > 0)
		{
			//see what we got...
			if (message[0] == 0x14 && message[1] == 0x00 && message[2] == 0x00 && message[3] == 0x0C)
			{
				pendingFlags = 0;
				return;
			}
			else
			{
				pendingFlags = 0;
			}
		}

		//notify server
		server.dispatchBytes(connectionId, message, flag);
	}

	@Override
	public void onWarning(int warnId, String message)
	{
		server.warn(connectionId, warnId, message);
	}

	@Override
	public void onError(int errorId, String message)
	{
		server.error(connectionId, errorId, message);
	}

	@Override
	public void onRecord(byte[] data, String param, String param2, String param3, boolean[] isSet)
	{
		server.dispatchRecord(connectionId, data, param, param2, param3, isSet);
	}

	@Override
	public void onCancel(String param)
	{
		server.cancel(connectionId, param);
	}

	/**
	 * The first argument is dropped; data and the last three strings reach the same dispatchRecord
	 * as onRecord.
	 */
	@Override
	public void onRecords(String param, byte[] data, String param3, String param4, String param5, boolean[] isSet)
	{
		server.dispatchRecord(connectionId, data, param3, param4, param5, isSet);
	}

	@Override
	public void onText(String param, String param2)
	{
		// Goes to server.cancel with the second argument, the same route as onCancel.
		server.cancel(connectionId, param2);
	}

	@Override
	public void onDescribe(String ignored, String param, String param2, int[] param3, String[] param4, String[] param5, String[] param6)
	{
		server.dispatchDescribe(connectionId, param, param2, param3, param4, param5, param6);
	}

	@Override
	public Object clone()
	{
		// The class is Cloneable, yet cloning always throws DriverException 702.
		throw new DriverException(702, "Clone is not supported by Connection.");
	}
}
