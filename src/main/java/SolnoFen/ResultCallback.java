package SolnoFen;

import java.util.EventListener;

/**
 * EventListener that receives result rows: plain rows, rows with length and column details, and
 * flags with row and column counts.
 */
public interface ResultCallback extends EventListener {

	public void addRow(String catalog, String schema, int typeId, String type, String subType, String encoded);
	
	public void addTypedRow(String catalog, String schema, String table, int typeId, String type, String subType, long length, 
							String decimalDigits, String encoded, String max, boolean mandatory, String vektorDimension);
	
	public void addFlags(int rows, int columns, boolean useTypes[]);
	
}
