package SolnoFen;

import java.util.List;

public interface RowHandler2 {
	/**
	 * Called once per page of a chunk's rows with the page's index.
	 */
	void storePage(int pageIndex, List<JsonNode> rows);
}
