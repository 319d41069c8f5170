/*
 * Callback for row, field, name and byte events; several carry a boolean array alongside.
 */
package SolnoFen;

public interface ResultCallback2
{
	void onRowFlags(int column, boolean[] row);

	void onRow(int column);

	void onFieldFlags(String name, int param2, int param3, String value, boolean[] row);

	void onNames(String[] names, boolean[] row);

	void onBytes(byte[] bytes, String desc, long lineFrom, int lineTo);
}
