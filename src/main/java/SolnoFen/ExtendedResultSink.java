package SolnoFen;

import java.util.EventListener;

/**
 * Adds cell checks, privilege rows and action rows to the result-sink callbacks.
 */
public interface ExtendedResultSink extends EventListener
{
	void checkCell(int iColumn, int iRow, boolean[] s);
	
	void addPrivilege(String tablePrivilege, String sType, String eventActionDef, int eventObjectData, String eventType, long constraints, String nameVersion);	

	void addAction(String query_text, String loginName, String displayName, int actionId);
}
