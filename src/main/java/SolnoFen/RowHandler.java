/*
 * Declares callbacks that append a single value or a described record to a numbered row.
 */
package SolnoFen;

public interface RowHandler {
	void appendValue(int rowIdx, String colValue);
	void appendRecord(int rowIdx, String recordName, String recordSchema, int fieldVal1, int fieldVal2, int fieldVal3, String recordContentStr, boolean trueBool);
}
