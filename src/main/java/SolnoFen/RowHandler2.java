package SolnoFen;

import java.util.List;

public interface RowHandler2 {
	/**
	 * Called once per row with its number and cells.
	 */
	void onRow(int rowNumber, List<JsonNode> row);
}
