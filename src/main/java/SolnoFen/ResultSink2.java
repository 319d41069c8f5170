/*
 * Callback interface for a result producer: it opens a result with begin, sets up columns,
 * delivers and checks rows, and reports rows modified, created and removed. It also reports object
 * creation, object and variable values, and raw data writes for a key.
 */
package SolnoFen;

public interface ResultSink2 
{	void 	begin(String contentType, boolean metadata);
	void 	prepare(String columns, boolean[] maxbyte);
	void 	addRow(String columns, int rowNum, String childRows);
	void 	checkRow(String childRows, int columnsCount, boolean[] colsFlag);		
	void	rowModified(String modKey, int numModified, String key);
	void 	rowCreated(String createkey);
	void 	rowRemoved(String removekey, int numRemoved, String key);
	void	objectCreating(String createSQL, int placehairdresser, String type,
					String name);
	void	beginObject(String objectData, byte[] b, String key, String ntext,
			String text, boolean[] accept);
	void	nextVariable(String key, String name, String nvalue, int[] numnullable, String[] colother, String[] coldObjectSQL_size, String[] nonSQL_type);
	void	variableValue(String objectData, String value);
	void	endObject(String key);
	void	writeData(String key, long id, byte[] text);
}
