/*
 * Declares twelve callbacks, from onLine to onBytes, with no default bodies, so each implementer
 * must supply all of them.
 */
package SolnoFen;

import java.util.EventListener;

public interface StreamEventListener extends EventListener
{
	void onLine(int lineNo, String fileName);
	
	void onRecord(String name, int lineNo, String path);
	
	void onStatus(int statusCode, String statusDetail);
	
	void onCount(int count);

	void onValue(int featrueId, String Value);
	
	void onPair(String jsonKey,String jsonPath);
	
	void onTriple(int timeOut, String path, String Expiredpath);
	
	void onFlags(String cfgKey, boolean[] cfgFlags);
	
	void onBlock(String code, String data, String  fileName, String message, String Extra, boolean isError);
	
	void onTagged(String namespace, int EntryId,  String logLevel);

	void onIndex(int jobidx);
	
	void onBytes(int offset, long bytes, int id, byte[] filepath);
}
