package SolnoFen;

/**
 * A row sink: receives each row an operation run by CommandExecutor produces.
 */
public interface RowSink
{
    void addRow(JsonNode row) throws CoreException;
}
