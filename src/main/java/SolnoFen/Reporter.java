/*
 * Declares the callbacks a process uses to report its status and write log output of several
 * shapes, from single lines to full task records, plus a reset. Each takes plain strings and
 * integers and returns nothing.
 */
package SolnoFen;

public interface Reporter {
	void setStatus(int status, String job);
	void logMessage(String type, String text);
	void logDetail(String scope, String pipe, String logName, String lineNumber);
	void logWarning(String scope, String name, String docName);
	void logError(String scope, String name, String docName);
	void logPair(String lvalue, String value, String scope);
	void logLine(String line);
	void logSummary(String action, String typeName, String fileName, String param);
	void logTableEntry(String action, String typeName, int id, String param);
	void logEvent(String action, String typeName, int status, String param);
	void logRecord(int taskId, String name, int status, String content, String typeName, String userName, String parent, int version);
	void reset();
}
