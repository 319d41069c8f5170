/*
 * Holds the rows of a result as Vectors in an ArrayList, with a column count that is kept apart
 * from the rows and never checked against row sizes.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Vector;

public class ResultGrid {
	private ArrayList<Vector> rows;
	private int columnCount;
	
	public int getColumnCount() {
		return columnCount;
	} 
	
	public int getRowCount() {
		return rows.size();
	}
	
	public int getSize() {
		return getColumnCount()+getRowCount();
	}	
	
	public Vector getRow(int row) {
		return rows.get(row);
	}
	
	public void addRow(Vector row) {
		rows.add(row);
	} 

	public ResultGrid(int columnCount, int rowCount) {
		this.columnCount = columnCount;
		rows = new ArrayList<Vector>(rowCount);
	}
	
	public void clear() {
		rows.clear();
	}
	
	/**
	 * Empties the rows and sets a new column count while keeping the same list object.
	 */
	public void reset(int columnCount, int rowCount) {
		rows.clear();
		rows.ensureCapacity(rowCount);
		this.columnCount = columnCount;
	}
}
