package SolnoFen;

/**
 * The connection the program's engine runs statements through.
 */
public interface DbConnection
{
    ResultSource execute(StatementHandle handle, ColumnValueList binds, int option) throws Exception;
}
