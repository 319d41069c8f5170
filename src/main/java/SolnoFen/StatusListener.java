/*
 * An EventListener that receives coded errors, warnings, failures, messages and subsystem status,
 * plus ready and flag settings, finish and reset signals, and chunk data keyed by a long id.
 */
package SolnoFen;

import java.util.EventListener;

public interface StatusListener extends EventListener
{
	public void notifyError(int errorCode, String errorDescription);

	public void notifyWarning(int warningCode, String warningDescription);

	public void notifyStatus(String subsystem, int statusCode, String statusReason);

	public void notifyFailure(int exceptionCode, String exceptionReason);

	public void notifyMessage(int messageCode, String messageName, String messageText);

	public void setReady(boolean status);

	public void setFlags(boolean[] flags);

	public void finish();

	public void reset();

	public void onChunk(long chunkID, byte[] chunkData);

}
