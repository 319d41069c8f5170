/*
 * Receives server events: messages, warnings, codes and errors, text pairs, column records, access
 * flags, field mappings, byte payloads, names, counts and data blocks. Each method is void, so an
 * implementation acts on an event without returning anything to the caller.
 */
package SolnoFen;

public interface ServerListener
{
	public void onMessage(int type, String message);

	public void onNamedMessage(String name, int id, String message);

	public void onWarning(int warnId, String message);

	public void onCode(int type);

	public void onError(int errorId, String message);

	public void onText(String fileName, String fileData);

	public void onPair(int errorId, String rowTypeName, String rowData);

	public void onSecondaryText(String fileName, String fileData);

	/**
	 * Every column attribute arrives as a string, including size, precision and range.
	 */
	public void onRecord(int type, String colName, String colType, String colKind, String defaultValue, String size, String srid, String precision, String range, String description);

	public void onFlags(String dbName, boolean[] accessRights);

	public void onFields(String ownerId, String srcDb, String srcTable, String dstDb, String dstTable, boolean isSetQtable);

	public void onBytes(byte[] data, String path, String localPath, String label, boolean[] rights);

	public void onName(String kind);

	public void onCount(int count);

	public void onNamedCount(String type, int typeOfCount, String name);

	/**
	 * isEnd is passed as an int, not a boolean.
	 */
	public void onData(int userType, long length, int isEnd, byte[] bytes);
}
