package SolnoFen;

/**
 * What describing a prepared statement tells: its result columns and its parameters.
 */
public class QueryResult
{
    public final ColumnMetaImpl[] columns;
    public final BindMetaData[] parameters;

    public QueryResult(ColumnMetaImpl[] columns, BindMetaData[] parameters) {
        this.columns = columns;
        this.parameters = parameters;
    }
}
