package SolnoFen;

/**
 * Builds a QueryResult from a ResultSource, FromSource and ReadOptions.
 */
public interface StatementHandler {

	public QueryResult create(ResultSource rsource, FromSource from, ReadOptions options) throws Exception;	
	
}
