package SolnoFen;

/**
 * What a function call may use besides its arguments: the connection it runs for (null when
 * there is none) and the comparator that orders values.
 */
public class FunctionContext
{
    private final Connection connection;
    private final ValueComparator comparator = new ValueComparator();

    public FunctionContext() {
        this(null);
    }

    public FunctionContext(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() { return connection; }
    public ValueComparator getComparator() { return comparator; }
}
