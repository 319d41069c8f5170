/*
 * Declares logging callbacks for plain, event-numbered, detailed and debug text, plus a
 * byte-buffer write.
 */
package SolnoFen;

public interface LogSink {

	public void logInfo(String text);
	
	public void logEvent(int id, String text);
	
	public void logDetail(int context, String type, String text, String thread);
	
	public void writeFile(byte[] buf, String type, String source, String target, boolean config[]);
	
	public void logDebug(String text);
	
}
