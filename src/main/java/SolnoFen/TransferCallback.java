/*
 * Callback interface that receives keyed string, flag and byte values, plain messages and
 * name/value pairs, plus grouped file details and batch details made of table, file, delimiter,
 * grant, encryption and node lists.
 */
package SolnoFen;

public interface TransferCallback {
	public void onStringValue(String key, int index, String value);
	public void onFlagArray(String key, int index, boolean[] flags);
	public void onBytesFlag(String key, byte[] buffer, boolean flag);
	public void onNamedValue(String key, int index, String value);
	public void onTaggedValue(String tag, int index, String value);
	public void onMessage(String message);
	public void onFileDetails(String any1, byte[] tableobjs, String password, String filename, String with, boolean[] flags);
	public void onBatchDetails(String TableName, String filename, String delim, int[] intval, String[] grants, String[] encrypt, String[] nodes);
	public void onPair(String key, String value);
}
